package com.melrotra.dp.xsb.catalog.catalogprovider.netapp;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/**
 * The catalog provider of NetApp storage objects.
 */
public interface NetappCatalogProvider extends DTOCatalogProvider {
}
