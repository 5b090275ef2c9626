/*
 * Catalog factory that returns one RecoveryVmwareCatalog, supplied through a setter as Spring
 * property injection would wire it.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class RecoveryVmwareCatalogFactory implements CatalogInstanceFactory{

	private RecoveryVmwareCatalog recoveryVmwareCatalog;
	
	public RecoveryVmwareCatalogFactory() {
		
	}

	/**
	 * Until this is called the field stays null, so getCatalog returns null.
	 */
	public void setRecoveryVmwareCatalog(RecoveryVmwareCatalog recoveryVmwareCatalog) {
		this.recoveryVmwareCatalog = recoveryVmwareCatalog;
	}

	@Override
	public Catalog getCatalog(String providerName, Map<String, String> options) {
		// always returns the same injected instance, regardless of provider name and options
		return this.recoveryVmwareCatalog;
	}
}
