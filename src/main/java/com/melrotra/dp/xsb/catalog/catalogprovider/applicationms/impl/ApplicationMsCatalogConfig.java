package com.melrotra.dp.xsb.catalog.catalogprovider.applicationms.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The application (applicationms) catalog, served to the CatalogFactory under the name "applicationms". Each connect
 * takes a new provider, which opens the catalog through the catalog manager.
 */
@Configuration
public class ApplicationMsCatalogConfig {

	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public ApplicatonMsCatalogProviderImpl applicationMsCatalogProvider(CatalogManager catalogManager, AuthService authService) {
		ApplicatonMsCatalogProviderImpl provider = new ApplicatonMsCatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		provider.setAuthService(authService);
		provider.setSearchEndpoint("api/endeavour/search/");
		return provider;
	}

	@Bean
	public ApplicationMsCatalog applicationMsCatalog() {
		return new ApplicationMsCatalog();
	}

	@Bean
	public CatalogInstanceFactory applicationms() {
		return new ApplicationMsCatalogFactory();
	}
}
