/*
 * Declares the Spring beans behind the recovery catalog: a prototype provider with the catalog
 * manager, auth service and search endpoint, one shared RecoveryVmwareCatalog, and the factory
 * bean that returns it.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The recovery catalog, served to the CatalogFactory under the name "recovery". Each connect takes a
 * new provider, which opens the catalog through the catalog manager.
 */
@Configuration
public class RecoveryVmwareCatalogConfig {

	/**
	 * Prototype scope gives a new provider for each lookup, so state set on one provider is not
	 * seen by another.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public RecoveryVmwareCatalogProviderImpl recoveryVmwareCatalogProvider(CatalogManager catalogManager, AuthService authService) {
		RecoveryVmwareCatalogProviderImpl provider = new RecoveryVmwareCatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		provider.setAuthService(authService);
		provider.setSearchEndpoint("api/endeavour/search/");
		return provider;
	}

	@Bean
	public RecoveryVmwareCatalog recoveryVmwareCatalog() {
		return new RecoveryVmwareCatalog();
	}

	/**
	 * The bean takes its name, recovery, from this method; renaming the method changes the name it
	 * is found under.
	 */
	@Bean
	public CatalogInstanceFactory recovery(RecoveryVmwareCatalog recoveryVmwareCatalog) {
		RecoveryVmwareCatalogFactory factory = new RecoveryVmwareCatalogFactory();
		factory.setRecoveryVmwareCatalog(recoveryVmwareCatalog);
		return factory;
	}
}
