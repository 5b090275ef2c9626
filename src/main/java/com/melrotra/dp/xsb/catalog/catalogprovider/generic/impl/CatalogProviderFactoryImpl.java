/*
 * Builds catalog providers: each call creates a new GenericCatalogProviderImpl and connects it to
 * the named catalog through one shared CatalogManager, which Spring or the setter must supply
 * before the first call.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.generic.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.generic.CatalogProviderFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.generic.GenericCatalogProvider;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class CatalogProviderFactoryImpl implements CatalogProviderFactory {
	
	/**
	 * Spring fills this through field injection; the setter below lets it be wired by hand
	 * instead.
	 */
	@Autowired
	private CatalogManager catalogManager;
	
	
	/**
	 * Return a new instance of the CatalogProvider class connected to the given catalog
	 */
	public CatalogProvider getCatalogProvider(String spectrumCatalogName, Map<String, Object> options) {
		final GenericCatalogProvider catalogProvider = new GenericCatalogProviderImpl();
		// connect runs before the return, so callers only get a provider already bound to this
		// catalog name and the options map as given.
		catalogProvider.connect(spectrumCatalogName, this.catalogManager, options);
		
		return catalogProvider;
	}

	/**
	 * @return the catalogManager
	 */
	public CatalogManager getCatalogManager() {
		return catalogManager;
	}

	/**
	 * @param catalogManager the catalogManager to set
	 */
	public void setCatalogManager(CatalogManager catalogManager) {
		this.catalogManager = catalogManager;
	}

}
