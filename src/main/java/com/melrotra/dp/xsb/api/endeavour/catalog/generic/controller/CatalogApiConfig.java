/*
 * Wires one CatalogProviderImpl by hand from the container's catalog manager, catalog factory and
 * message source, and registers every assembler the controller autowires. Only the
 * CatalogObjectAssembler is given the provider through a setter. The other assemblers are returned
 * with no setters called, so their collaborators have to come from the container.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedCatalogAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedCatalogsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource.CatalogObjectAssemblerNoVersions;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource.CatalogSchemaAssembler;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.generic.impl.CatalogProviderFactoryImpl;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

/**
 * The generic catalog part's own beans (its context imports this beside the controller): the
 * provider over the catalog manager, which opens a generic provider for each catalog, and the
 * assemblers that render through it. The messages are the root context's, which a part's own
 * "messageSource" hides from autowiring by type.
 */
public class CatalogApiConfig {

	/**
	 * Spring calls init once the provider is built and destroy when the context closes, so
	 * CatalogProviderImpl must have both methods. The messages parameter is resolved with a SpEL
	 * bean reference, which selects the bean named messageResource by name instead of by type.
	 */
	@Bean(initMethod = "init", destroyMethod = "destroy")
	public CatalogProviderImpl catalogProvider(CatalogManager catalogManager, CatalogFactory catalogFactory,
			@Value("#{@messageResource}") EnumMessageSource messages) {
		// This factory is not a bean of the context. It shares the same catalog manager instance
		// as the provider below.
		CatalogProviderFactoryImpl providerFactory = new CatalogProviderFactoryImpl();
		providerFactory.setCatalogManager(catalogManager);
		CatalogProviderImpl provider = new CatalogProviderImpl();
		provider.setCatalogManager(catalogManager);
		provider.setCatalogDTOFactory(catalogFactory);
		provider.setCatalogGenericProviderFactory(providerFactory);
		// The provided catalogs are a fixed, immutable one-element list.
		provider.setProvidedCatalogs(java.util.Collections.singletonList("vmware"));
		provider.setMessages(messages);
		return provider;
	}

	@Bean
	public SupportedCatalogsAssembler supportedCatalogsAssembler() {
		return new SupportedCatalogsAssembler();
	}

	@Bean
	public SupportedCatalogAssembler supportedCatalogAssembler() {
		return new SupportedCatalogAssembler();
	}

	@Bean
	public SupportedObjectsAssembler supportedObjectsAssembler() {
		return new SupportedObjectsAssembler();
	}

	@Bean
	public SupportedObjectAssembler supportedObjectAssembler() {
		return new SupportedObjectAssembler();
	}

	@Bean
	public CatalogObjectsAssembler catalogObjectsAssembler() {
		return new CatalogObjectsAssembler();
	}

	@Bean
	public CatalogObjectAssembler catalogObjectAssembler(CatalogProviderImpl catalogProvider) {
		// The generic catalogs keep no versions.
		CatalogObjectAssembler assembler = new CatalogObjectAssemblerNoVersions();
		// The parameter is the provider bean defined above, injected by type, so this assembler
		// reads through that same provider.
		assembler.setCatalogObjectProvider(catalogProvider);
		return assembler;
	}

	@Bean
	public CatalogActionResultsAssembler catalogActionsResultsAssembler() {
		return new CatalogActionResultsAssembler();
	}

	@Bean
	public CatalogSchemaAssembler catalogSchemaAssembler() {
		return new CatalogSchemaAssembler();
	}
}
