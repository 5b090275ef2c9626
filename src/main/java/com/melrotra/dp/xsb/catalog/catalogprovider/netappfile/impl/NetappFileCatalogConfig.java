/*
 * Declares the Spring beans behind the NetApp file catalog: a prototype provider holding its
 * collaborators and search endpoint, one shared catalog object, and the factory bean that wraps
 * that catalog.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The NetApp file catalog, served to the CatalogFactory under the name "netappfile". Each connect
 * takes a new provider, which opens the catalog through the catalog manager.
 */
@Configuration
public class NetappFileCatalogConfig {

	/**
	 * Prototype scope makes every lookup of this bean build a fresh provider, so no two providers
	 * share state.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public NetappFileCatalogProviderImpl netappFileCatalogProvider(CatalogManager catalogManager, AuthService authService) {
		NetappFileCatalogProviderImpl provider = new NetappFileCatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		provider.setAuthService(authService);
		// Each provider gets its own new listener rather than a shared one.
		provider.setListener(new FileStorageListener());
		// A relative path; the other catalog configs shown here set the same value.
		provider.setSearchEndpoint("api/endeavour/search/");
		return provider;
	}

	@Bean
	public NetappFileCatalog netappFileCatalog() {
		return new NetappFileCatalog();
	}

	/**
	 * Spring names this bean after the method, netappfile, so renaming the method changes the name
	 * it is found under.
	 */
	@Bean
	public CatalogInstanceFactory netappfile(NetappFileCatalog netappFileCatalog) {
		NetappFileCatalogFactory factory = new NetappFileCatalogFactory();
		factory.setNetappCatalog(netappFileCatalog);
		return factory;
	}
}
