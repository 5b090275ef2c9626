/*
 * Serves a catalog whose connect step looks up the Spring bean named by CATALOG_IMPL_BEAN,
 * initializes it and returns it as the provider; disconnect and initializeCatalog do nothing.
 * Spring must call setApplicationContext before connect, or myCtx stays null.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.system.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SystemCatalog implements Catalog, ApplicationContextAware {
	private ApplicationContext myCtx = null;
	
	// access spring to grab correct impl bean
	private static final String CATALOG_IMPL_BEAN = "systemCatalogProvider";
	
	@Override
	public DTOCatalogProvider connect(Map<String, Object> params){
		// The params map is ignored, and a bean of another type throws ClassCastException here.
		SystemCatalogProviderImpl catalogProvider = (SystemCatalogProviderImpl)myCtx.getBean(CATALOG_IMPL_BEAN);
		// init runs with null on every connect, before the provider is handed back.
		catalogProvider.init(null);
		return catalogProvider;
	}
	
	@Override
	public void disconnect(DTOCatalogProvider catalogProvider){
	}
	
	@Override
	public void setApplicationContext(ApplicationContext ctx)
			throws BeansException {
		this.myCtx = ctx;		
	}
	
	@Override
	public void initializeCatalog() {
	}

}
