/*
 * Hands out a catalog provider taken from the Spring application context. Spring must call
 * setApplicationContext before connect runs. connect fetches the provider bean, calls init on it
 * with null and returns it, while disconnect and initializeCatalog do nothing.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.application.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationCatalog implements Catalog, ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalog.class);
	
	/**
	 * Stays null until Spring injects the context, so an earlier connect call throws
	 * NullPointerException.
	 */
	private ApplicationContext myCtx = null;
	
	
	@Override
	public DTOCatalogProvider connect(Map<String, Object> params) {
		logger.info("Connect: Application Catalog");
		
		// The params map is ignored. A bean of another type under this name fails here with
		// ClassCastException.
		ApplicatonCatalogProviderImpl catalogProvider = (ApplicatonCatalogProviderImpl)myCtx.getBean("applicationCatalogProvider");
		catalogProvider.init(null);	
		return catalogProvider;
	}

	@Override
	public void disconnect(DTOCatalogProvider catalogProvider) {
		
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
      myCtx = ctx;		
	}

	@Override
	public void initializeCatalog() {
		
	}

}
