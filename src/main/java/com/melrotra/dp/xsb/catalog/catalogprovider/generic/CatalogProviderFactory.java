/*
 * Declares a factory contract that builds a catalog provider from a name and a property map.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.generic;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider;

import java.util.Map;

public interface CatalogProviderFactory {
	CatalogProvider getCatalogProvider(String name, Map<String, Object> map);
}
