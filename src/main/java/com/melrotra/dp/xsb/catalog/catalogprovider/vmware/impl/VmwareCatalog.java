/*
 * Hands out a VMware catalog provider on connect by fetching a bean from the Spring context, which
 * must be set through setApplicationContext before connect runs.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.vmware.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class VmwareCatalog implements Catalog, ApplicationContextAware
{

	private static final Logger logger = LoggerFactory.getLogger(VmwareCatalog.class);
	private ApplicationContext myCtx = null;

	/**
	 * Must match the provider bean method name in VmwareCatalogConfig, whose prototype scope gives
	 * each connect a new provider.
	 */
	private static final String CATALOG_IMPL_BEAN = "vmwareCatalogProvider";

	public DTOCatalogProvider connect(Map<String, Object> args)
	{
		logger.info("Connect: VMware Catalog");
		VmwareCatalogProviderImpl catalogProvider = (VmwareCatalogProviderImpl) myCtx.getBean(CATALOG_IMPL_BEAN);
		// The provider is initialized with null params.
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
