package com.melrotra.dp.xsb.catalog.catalogprovider.system.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The system catalog, served to the CatalogFactory under the name "system". Each connect takes a
 * new provider, which opens the catalog through the catalog manager.
 */
@Configuration
public class SystemCatalogConfig {

	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public SystemCatalogProviderImpl systemCatalogProvider(CatalogManager catalogManager) {
		SystemCatalogProviderImpl provider = new SystemCatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		return provider;
	}

	@Bean
	public SystemCatalog systemCatalog() {
		return new SystemCatalog();
	}

	@Bean
	public CatalogInstanceFactory system(SystemCatalog systemCatalog) {
		SystemCatalogFactory factory = new SystemCatalogFactory();
		factory.setSystemCatalog(systemCatalog);
		return factory;
	}
}
