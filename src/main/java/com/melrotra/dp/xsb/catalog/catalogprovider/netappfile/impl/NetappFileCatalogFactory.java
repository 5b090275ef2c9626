package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

/**
 * Returns the same injected catalog for every request, whatever the provider name or options, and
 * null until setNetappCatalog is called.
 */
public class NetappFileCatalogFactory implements CatalogInstanceFactory{
	private NetappFileCatalog netappCatalog;
	public void setNetappCatalog(NetappFileCatalog catalog) {
		this.netappCatalog = catalog;
	}

	@Override
	public Catalog getCatalog(String providerName, Map<String, String> options) {
		return netappCatalog;
	}

}
