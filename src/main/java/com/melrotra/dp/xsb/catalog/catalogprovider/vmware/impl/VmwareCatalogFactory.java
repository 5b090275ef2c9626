/*
 * Returns the single injected VmwareCatalog for every request, whatever name and options are
 * given; it is null until setVmwareCatalog runs.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.vmware.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class VmwareCatalogFactory implements CatalogInstanceFactory
{

	private VmwareCatalog vmwareCatalog;

	public void setVmwareCatalog(VmwareCatalog vmwareCatalog)
	{
		this.vmwareCatalog = vmwareCatalog;
	}

	@Override
	public Catalog getCatalog(String name, Map<String, String> options)
	{
		return vmwareCatalog;
	}

}
