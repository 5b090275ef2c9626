/*
 * Turns one SupportedObject into a folder resource: the name becomes the object id, the injected
 * SupportedObjectProvider supplies the display name and provider name, and self, up and children
 * links come from the caller's parent builder. SupportedObjectsAssembler passes a builder already
 * extended by the catalog name, so these links sit one level below the catalog.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SupportedObjectAssembler extends BaseAssembler{
	

	public static final String SUPPORTED_OBJECTS_CHILDREN_EMBED = "children";
	
	@Autowired
	private SupportedObjectProvider provider;
	
	public void setSupportedObjectProvider(SupportedObjectProvider provider) {
		this.provider = provider;
	}

	/**
	 * With parent /catalog/c and id 7, self is /catalog/c/7, up is /catalog/c, and the related
	 * children link is built on /catalog/c/7 with embed (children); the id and the object id come
	 * from different getters.
	 */
	public SupportedObjectResource toResource(SupportedObject supportedObject, WebMvcLinkBuilder parentLinkBuilder){
		SupportedObjectResource resource = new SupportedObjectResource();
		resource.setObjectId(supportedObject.getName());
		resource.setName(provider.getMessage(supportedObject.getName()));
		resource.setType("folder");
		resource.setCatalogProvider(this.provider.getName());
		LinkHash links = new LinkHash(createSelfLink(supportedObject, parentLinkBuilder), createUpLink(parentLinkBuilder));
		links.add(SUPPORTED_OBJECTS_CHILDREN_EMBED, createChildrenLink(supportedObject, parentLinkBuilder));
		resource.setLinks(links);
		return resource;
	}
	
	private Link createSelfLink(SupportedObject object, WebMvcLinkBuilder parentLinkBuilder) {
		return parentLinkBuilder.slash(object.getId()).withSelfRel();
	}

	/**
	 * A fresh map is used, so no caller query parameters are carried onto this link.
	 */
	private Link createChildrenLink(SupportedObject object, WebMvcLinkBuilder parentLinkBuilder) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("embed", "(" + SUPPORTED_OBJECTS_CHILDREN_EMBED + ")");
		return this.createParamsLink(parentLinkBuilder.slash(object.getId()).toUri(), "related", map);
	}

	private Link createUpLink(WebMvcLinkBuilder parentLinkBuilder) {
		return parentLinkBuilder.withRel("up");
	}	
}
