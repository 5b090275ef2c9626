/*
 * Supplies the NetApp catalog provider. Spring hands in its context through setApplicationContext,
 * which must run before connect. connect then fetches the provider bean from that context,
 * initializes it and returns it, while initializeCatalog and disconnect do nothing.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netapp.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NetappCatalog implements Catalog, ApplicationContextAware
{

	private static final Logger logger = LoggerFactory.getLogger(NetappCatalog.class);
	private ApplicationContext myCtx = null;

	private static final String CATALOG_IMPL_BEAN = "netappCatalogProvider";

	public DTOCatalogProvider connect(Map<String, Object> args)
	{
		logger.info("Connect: NetApp Catalog");
		// The bean is cast to the concrete class so init is reachable. The connect args are not
		// passed on, and init gets null instead.
		NetappCatalogProviderImpl catalogProvider = (NetappCatalogProviderImpl) myCtx
				.getBean(CATALOG_IMPL_BEAN);
		catalogProvider.init(null);
		return catalogProvider;
	}

	public void initializeCatalog()
	{
	}

	public void disconnect(DTOCatalogProvider catalogProvider)
	{
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException
	{
		this.myCtx = ctx;
	}

}
