/*
 * Serves Catalog instances by looking up the "applicationMsCatalog" bean in the Spring context
 * kept by setApplicationContext. providerName and options are ignored, so every call returns
 * whatever that bean definition yields.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.applicationms.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationMsCatalogFactory implements CatalogInstanceFactory, ApplicationContextAware {

	private ApplicationContext myCtx=null;

	public void setApplicationContext(ApplicationContext applicationContext) {
		myCtx = applicationContext;
	}

	public Catalog getCatalog(String providerName, Map<String, String> options) {
		ApplicationMsCatalog catalog = (ApplicationMsCatalog) myCtx
				.getBean("applicationMsCatalog");
		return catalog;
	}

}
