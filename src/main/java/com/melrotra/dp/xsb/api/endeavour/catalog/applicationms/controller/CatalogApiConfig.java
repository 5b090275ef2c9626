package com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogApiConfig;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

/**
 * The application catalog part's own beans: its provider over the "applicationms" catalog and the
 * catalog assemblers. The messages are the root context's, which a part's own "messageSource"
 * hides from autowiring by type.
 */
public class CatalogApiConfig extends BaseCatalogApiConfig {

	@Bean(initMethod = "init", destroyMethod = "destroy")
	public CatalogProviderImpl catalogProvider(CatalogFactory catalogFactory, SecurityHelper securityHelper,
			@Value("#{@messageResource}") EnumMessageSource messages) {
		CatalogProviderImpl provider = new CatalogProviderImpl();
		provider.setCatalogFactory(catalogFactory);
		provider.setSecurityHelper(securityHelper);
		provider.setMessages(messages);
		return provider;
	}
}
