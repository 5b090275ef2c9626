package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogApiConfig;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource.NetappCatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource.NetappSupportedObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource.NetappVersionAssembler;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

/**
 * The NetApp catalog part's own beans: its provider over the "netapp" catalog, and the catalog
 * assemblers, of which the object, supported object and version ones are the NetApp forms. The
 * messages are the root context's, which a part's own "messageSource" hides from autowiring by type.
 */
public class CatalogApiConfig extends BaseCatalogApiConfig {

	@Bean(initMethod = "init", destroyMethod = "destroy")
	public CatalogProviderImpl catalogProvider(CatalogFactory catalogFactory, SecurityHelper securityHelper,
			@Value("#{@messageResource}") EnumMessageSource messages) {
		CatalogProviderImpl provider = new CatalogProviderImpl();
		provider.setMessages(messages);
		provider.setCatalogFactory(catalogFactory);
		provider.setSecurityHelper(securityHelper);
		return provider;
	}

	@Override
	@Bean
	public NetappCatalogObjectAssembler catalogObjectAssembler(SupportedObjectProvider provider) {
		NetappCatalogObjectAssembler assembler = new NetappCatalogObjectAssembler();
		assembler.setCatalogObjectProvider(provider);
		return assembler;
	}

	@Override
	@Bean
	public NetappSupportedObjectAssembler supportedObjectAssembler() {
		return new NetappSupportedObjectAssembler();
	}

	@Override
	@Bean
	public NetappVersionAssembler versionAssembler() {
		return new NetappVersionAssembler();
	}
}
