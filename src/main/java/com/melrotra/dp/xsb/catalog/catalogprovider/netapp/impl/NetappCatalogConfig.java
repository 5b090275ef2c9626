package com.melrotra.dp.xsb.catalog.catalogprovider.netapp.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The NetApp catalog, served to the CatalogFactory under the name "netapp". Each connect takes a
 * new provider, which opens the catalog through the catalog manager and its file objects through
 * the "netappfile" catalog.
 */
@Configuration
public class NetappCatalogConfig {

	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public NetappCatalogProviderImpl netappCatalogProvider(CatalogManager catalogManager, CatalogFactory catalogFactory,
			AuthService authService) {
		NetappCatalogProviderImpl provider = new NetappCatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		provider.setCatalogFactory(catalogFactory);
		provider.setAuthService(authService);
		provider.setSearchEndpoint("api/endeavour/search/");
		return provider;
	}

	@Bean
	public NetappCatalog netappCatalog() {
		return new NetappCatalog();
	}

	@Bean
	public CatalogInstanceFactory netapp(NetappCatalog netappCatalog) {
		NetappCatalogFactory factory = new NetappCatalogFactory();
		factory.setNetappCatalog(netappCatalog);
		return factory;
	}
}
