/*
 * Spring-aware Catalog that hands out the catalog provider bean on each connect call. Spring must
 * call setApplicationContext before connect, because connect reads the provider from that context;
 * disconnect and initializeCatalog do nothing.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.impl;

import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RecoveryVmwareCatalog implements Catalog, ApplicationContextAware {

	private ApplicationContext myCtx = null;

	// Bean ID is defined in spring bean configuration
	private static final String CATALOG_IMPL_BEAN = "recoveryVmwareCatalogProvider";

	public RecoveryVmwareCatalog() {
	}

	@Override
	public DTOCatalogProvider connect(Map<String, Object> params) {
		// The bean named by CATALOG_IMPL_BEAN must be a RecoveryVmwareCatalogProviderImpl, or the
		// cast throws ClassCastException.
		RecoveryVmwareCatalogProviderImpl catalogProvider = (RecoveryVmwareCatalogProviderImpl) myCtx
				.getBean(CATALOG_IMPL_BEAN);
		// The params given to connect are never passed on; init always gets null.
		catalogProvider.init(null);
		return catalogProvider;
	}

	@Override
	public void disconnect(DTOCatalogProvider catalogProvider) {
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.myCtx = ctx;
	}

	@Override
	public void initializeCatalog() {
		// nothing to be done at the moment
	}
}
