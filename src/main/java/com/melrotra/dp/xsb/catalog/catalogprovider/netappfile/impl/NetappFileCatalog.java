/*
 * Supplies the NetApp file catalog provider from the Spring context. connect ignores its params,
 * looks up the provider bean by name, casts it to the concrete class and initializes it with null
 * before returning it. setApplicationContext must have run first, or myCtx is null.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NetappFileCatalog implements Catalog, ApplicationContextAware {
	private ApplicationContext myCtx = null;
	private final static String CATALOG_IMPL_BEAN = "netappFileCatalogProvider";
	@Override
	public DTOCatalogProvider connect(Map<String, Object> params) {
		NetappFileCatalogProviderImpl catalogProvider = (NetappFileCatalogProviderImpl)myCtx.getBean(CATALOG_IMPL_BEAN);
		catalogProvider.init(null);
		return catalogProvider;
	}

	/**
	 * Does nothing; the provider is not released here.
	 */
	@Override
	public void disconnect(DTOCatalogProvider catalogProvider) {

	}

	@Override
	public void initializeCatalog() {

	}

	@Override
	public void setApplicationContext(ApplicationContext ctx)
			throws BeansException {
		myCtx = ctx;
		
	}

}
