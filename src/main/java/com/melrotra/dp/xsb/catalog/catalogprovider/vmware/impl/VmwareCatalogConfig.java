/*
 * Declares the Spring beans behind the VMware catalog: a prototype provider wired with the catalog
 * manager, auth service and search endpoint, one shared VmwareCatalog, and the factory bean that
 * returns it.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.vmware.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The VMware catalog, served to the CatalogFactory under the name "vmware". Each connect takes a
 * new provider, which opens the catalog through the catalog manager.
 */
@Configuration
public class VmwareCatalogConfig {

	/**
	 * The bean name vmwareCatalogProvider comes from this method and is what VmwareCatalog looks
	 * up on each connect; prototype scope makes each lookup a new instance.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public VmwareCatalogProviderImpl vmwareCatalogProvider(CatalogManager catalogManager, AuthService authService) {
		VmwareCatalogProviderImpl provider = new VmwareCatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		provider.setAuthService(authService);
		provider.setSearchEndpoint("api/endeavour/search/");
		return provider;
	}

	@Bean
	public VmwareCatalog vmwareCatalog() {
		return new VmwareCatalog();
	}

	/**
	 * The injected VmwareCatalog is the singleton from vmwareCatalog, so every call to this
	 * factory returns that one instance.
	 */
	@Bean
	public CatalogInstanceFactory vmware(VmwareCatalog vmwareCatalog) {
		VmwareCatalogFactory factory = new VmwareCatalogFactory();
		factory.setVmwareCatalog(vmwareCatalog);
		return factory;
	}
}
