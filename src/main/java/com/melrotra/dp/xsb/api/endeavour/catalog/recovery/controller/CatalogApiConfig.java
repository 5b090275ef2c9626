/*
 * Declares the recovery catalog part's Spring beans on top of BaseCatalogApiConfig: a catalog
 * provider whose collaborators are set through setters, and three assemblers built with
 * no-argument constructors. Spring calls the provider's init after its factory method returns and
 * calls destroy when the context closes.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogApiConfig;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource.LatestCatalogProtectionTimeAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource.RecoveryPointAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource.RecoveryPointsAssembler;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.service.commons.rg.ResourceGroupChecker;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

/**
 * The recovery catalog part's own beans: its provider over the "recovery" catalog and the catalog,
 * recovery point and protection time assemblers. The messages are the root context's, which a
 * part's own "messageSource" hides from autowiring by type.
 */
public class CatalogApiConfig extends BaseCatalogApiConfig {

	/**
	 * Here init connects to the recovery catalog and builds the supported object map from it, so
	 * it relies on the catalog factory set below being in place first.
	 */
	@Bean(initMethod = "init", destroyMethod = "destroy")
	public CatalogProviderImpl catalogProvider(CatalogFactory catalogFactory, SecurityHelper securityHelper,
			ResourceGroupChecker resourceGroupChecker, @Value("#{@messageResource}") EnumMessageSource messages) {
		CatalogProviderImpl provider = new CatalogProviderImpl();
		provider.setCatalogFactory(catalogFactory);
		provider.setSecurityHelper(securityHelper);
		provider.setResourceGroupChecker(resourceGroupChecker);
		// The expression selects the bean named messageResource by name, so a same-typed bean
		// elsewhere cannot be injected here.
		provider.setMessages(messages);
		return provider;
	}

	@Bean
	public RecoveryPointsAssembler recoveryPointsAssembler() {
		// CatalogController autowires this bean to build the recoverypoint response.
		return new RecoveryPointsAssembler();
	}

	@Bean
	public RecoveryPointAssembler recoveryPointAssembler() {
		return new RecoveryPointAssembler();
	}

	@Bean
	public LatestCatalogProtectionTimeAssembler latestCatalogProtectionTimeAssembler() {
		return new LatestCatalogProtectionTimeAssembler();
	}
}
