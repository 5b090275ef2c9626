/*
 * Returns the Spring bean named applicationCatalog, using the context Spring injects before
 * getCatalog is called.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.application.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationCatalogFactory implements CatalogInstanceFactory, ApplicationContextAware{
  
	/**
	 * Null until setApplicationContext runs, so getCatalog depends on that call coming first.
	 */
	private ApplicationContext myCtx = null;
	
	   @Override
	    public void setApplicationContext(ApplicationContext applicationContext) {
	      myCtx = applicationContext;		
	    }	
		@Override
		public Catalog getCatalog(String providerName, Map<String, String> options) {
			// providerName and options are ignored, so every call returns the context's bean under
			// this fixed name.
			ApplicationCatalog catalog = (ApplicationCatalog)myCtx.getBean("applicationCatalog");
			return catalog;
		}
		



	

}
