/*
 * Returns the single injected SystemCatalog for every request, ignoring providerName and options.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.system.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class SystemCatalogFactory implements CatalogInstanceFactory {
	SystemCatalog systemCatalog;
	
	public void setSystemCatalog(SystemCatalog systemCatalog){
		this.systemCatalog = systemCatalog;
	}
	
	@Override
	public Catalog getCatalog(String providerName, Map<String, String> options) {
		// Null if setSystemCatalog was never called.
		return systemCatalog;
	}
	
}
