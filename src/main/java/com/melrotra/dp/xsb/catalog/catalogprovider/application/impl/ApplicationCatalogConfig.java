package com.melrotra.dp.xsb.catalog.catalogprovider.application.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The application catalog, served to the CatalogFactory under the name "application". Each connect
 * takes a new provider, which opens the catalog through the catalog manager.
 */
@Configuration
public class ApplicationCatalogConfig {

	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public ApplicatonCatalogProviderImpl applicationCatalogProvider(CatalogManager catalogManager, AuthService authService) {
		ApplicatonCatalogProviderImpl provider = new ApplicatonCatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		provider.setAuthService(authService);
		provider.setSearchEndpoint("api/endeavour/search/");
		return provider;
	}

	@Bean
	public ApplicationCatalog applicationCatalog() {
		return new ApplicationCatalog();
	}

	@Bean
	public CatalogInstanceFactory application() {
		return new ApplicationCatalogFactory();
	}
}
