/*
 * Builds the REST representation of one supported catalog: the catalog's name becomes the object
 * id, the injected CatalogProvider supplies the display name and provider name, and self, up,
 * children and stats links are all derived from the caller's parent link builder. The provider
 * must be set, by Spring or the setter, before toResource is called. The children and stats links
 * point at the same catalog URI and differ only in their embed parameter.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedCatalog;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SupportedCatalogAssembler extends BaseAssembler{
	

	/**
	 * Embed keys serve twice: as link names in the LinkHash and, wrapped in parentheses, as the
	 * embed parameter value, for example (children).
	 */
	public static final String SUPPORTED_OBJECTS_CHILDREN_EMBED = "children";
	public static final String SUPPORTED_OBJECTS_STATS_EMBED = "stats";
	
	@Autowired
	private CatalogProvider provider;
	
	public void setCatalogProvider(CatalogProvider provider) {
		this.provider = provider;
	}

	/**
	 * The object id comes from getName() while every link uses getId(), so the two can differ;
	 * with a parent builder for /catalog and id x, self is /catalog/x, up is /catalog, and both
	 * related links are built on /catalog/x.
	 */
	public SupportedCatalogResource toResource(SupportedCatalog supportedCatalog, WebMvcLinkBuilder parentLinkBuilder){
		SupportedCatalogResource resource = new SupportedCatalogResource();
		resource.setObjectId(supportedCatalog.getName());
		resource.setName(provider.getMessage(supportedCatalog.getName()));
		resource.setType("folder");
		resource.setCatalogProvider(this.provider.getName());
		// The LinkHash is seeded with the self and up links before the two named related links are
		// added.
		LinkHash linkHash = new LinkHash(createSelfLink(supportedCatalog, parentLinkBuilder), createUpLink(parentLinkBuilder));
		linkHash.add(SUPPORTED_OBJECTS_CHILDREN_EMBED, createChildrenLink(supportedCatalog, parentLinkBuilder));
		linkHash.add(SUPPORTED_OBJECTS_STATS_EMBED, createStatsLink(supportedCatalog, parentLinkBuilder));
		resource.setLinks(linkHash);
		return resource;
	}
	
	private Link createSelfLink(SupportedCatalog object, WebMvcLinkBuilder parentLinkBuilder) {
		return parentLinkBuilder.slash(object.getId()).withSelfRel();
	}

	private Link createChildrenLink(SupportedCatalog object, WebMvcLinkBuilder parentLinkBuilder) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("embed", "(" + SUPPORTED_OBJECTS_CHILDREN_EMBED + ")");
		return this.createParamsLink(parentLinkBuilder.slash(object.getId()).toUri(), "related", map);
	}

	private Link createStatsLink(SupportedCatalog object, WebMvcLinkBuilder parentLinkBuilder) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("embed", "(" + SUPPORTED_OBJECTS_STATS_EMBED + ")");
		return this.createParamsLink(parentLinkBuilder.slash(object.getId()).toUri(), "related", map);
	}
	
	/**
	 * The up link is the parent builder's own URI, unchanged, with rel up.
	 */
	private Link createUpLink(WebMvcLinkBuilder parentLinkBuilder) {
		return parentLinkBuilder.withRel("up");
	}	
}
