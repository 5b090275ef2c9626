package com.melrotra.dp.xsb.catalog.catalogprovider.applicationms;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/**
 * The catalog provider of Microsoft application objects.
 */
public interface ApplicationMsCatalogProvider extends DTOCatalogProvider {
}
