/*
 * Declares one Spring bean per assembler, each made with its no-argument constructor, and
 * BaseCatalogController's autowired assembler fields are filled from these beans by type; only the
 * catalog object assembler takes a collaborator.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionsAssembler;

import org.springframework.context.annotation.Bean;

/**
 * The assemblers of a catalog part that extends BaseCatalogController. A part's own configuration
 * extends this and adds its provider, the only SupportedObjectProvider of the part's context, which
 * the assemblers render through. The part's controller imports that configuration.
 */
public class BaseCatalogApiConfig {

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

	/**
	 * Spring supplies the provider argument by type when it creates this bean.
	 */
	@Bean
	public CatalogObjectAssembler catalogObjectAssembler(SupportedObjectProvider provider) {
		CatalogObjectAssembler assembler = new CatalogObjectAssembler();
		// The getObject, getObjectByPk and updateObject methods of BaseCatalogController render
		// their single objects through this assembler.
		assembler.setCatalogObjectProvider(provider);
		return assembler;
	}

	/**
	 * The default bean name is the method name, catalogActionsResultsAssembler, which matches the
	 * controller field of that name.
	 */
	@Bean
	public CatalogActionResultsAssembler catalogActionsResultsAssembler() {
		return new CatalogActionResultsAssembler();
	}

	/**
	 * The getObjectVersionsByPk method of BaseCatalogController renders an object's versions
	 * through this assembler.
	 */
	@Bean
	public VersionsAssembler versionsAssembler() {
		return new VersionsAssembler();
	}

	@Bean
	public VersionAssembler versionAssembler() {
		return new VersionAssembler();
	}
}
