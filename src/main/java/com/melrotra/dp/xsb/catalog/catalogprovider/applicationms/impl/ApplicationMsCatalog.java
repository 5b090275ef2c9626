/*
 * Hands out the application catalog provider. connect looks up the "applicationMsCatalogProvider"
 * bean in the Spring context kept by setApplicationContext, runs its init with null params and
 * returns it. initializeCatalog and disconnect do nothing. The context must be set before connect
 * is called, because myCtx starts as null.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.applicationms.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationMsCatalog implements Catalog, ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(ApplicationMsCatalog.class);
	
	private ApplicationContext myCtx=null;

	public DTOCatalogProvider connect(Map<String, Object> params) {
		logger.info("Connect: Application MS Catalog");
		// The cast requires the bean to be ApplicatonMsCatalogProviderImpl; any other bean type
		// throws ClassCastException here.
		ApplicatonMsCatalogProviderImpl catalogProvider = (ApplicatonMsCatalogProviderImpl) myCtx
				.getBean("applicationMsCatalogProvider");
		catalogProvider.init(null);

		return catalogProvider;
	}

	public void initializeCatalog() {
		// do nothing in this implementation
	}

	public void disconnect(DTOCatalogProvider catalogProvider) {
	}

	/*
	 * Keeps the Spring context, used later to look up the catalog provider bean.
	 */
	public void setApplicationContext(ApplicationContext ctx)
			throws BeansException {

		myCtx = ctx;

	}

}
