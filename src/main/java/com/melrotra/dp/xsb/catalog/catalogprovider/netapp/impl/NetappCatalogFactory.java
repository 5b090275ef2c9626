/*
 * Serves the one injected NetappCatalog for every catalog request, whatever name and options are
 * given.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netapp.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class NetappCatalogFactory implements CatalogInstanceFactory
{

	private NetappCatalog netappCatalog;

	public void setNetappCatalog(NetappCatalog netappCatalog)
	{
		this.netappCatalog = netappCatalog;
	}

	@Override
	public Catalog getCatalog(String name, Map<String, String> options)
	{
		// Gives null if setNetappCatalog has not been called.
		return netappCatalog;
	}

}
