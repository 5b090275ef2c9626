package com.melrotra.dp.xsb.api.endeavour.catalog.vmware.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogApiConfig;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.vsphereprovider.catalog.dataprovider.VsphereProviderHLO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

/**
 * The VMware catalog part's own beans: its provider over the "vmware" catalog that the vSphere
 * inventory job fills, and the catalog assemblers. The messages are the root context's, which a
 * part's own "messageSource" hides from autowiring by type.
 */
public class CatalogApiConfig extends BaseCatalogApiConfig {

	@Bean(initMethod = "init", destroyMethod = "destroy")
	public VsphereProviderHLO catalogProvider(CatalogFactory catalogFactory, SecurityHelper securityHelper,
			@Value("#{@messageResource}") EnumMessageSource messages) {
		VsphereProviderHLO provider = new VsphereProviderHLO();
		provider.setCatalogFactory(catalogFactory);
		provider.setSecurityHelper(securityHelper);
		provider.setMessages(messages);
		return provider;
	}
}
