/*
 * Builds the folder-style listing of every catalog the CatalogProvider knows. When showChildren is
 * set, each catalog is handed to SupportedCatalogAssembler with the same parent builder, so child
 * links nest directly under the listing URI. Both collaborators come from Spring or the setters
 * and must be set before toResource runs. The self link repeats the embed parameter only when
 * children were embedded, so following self returns the same shape again.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SupportedCatalogsAssembler extends BaseAssembler{
	
	public static final String SUPPORTED_OBJECTS_CHILDREN_EMBED = "children";

	@Autowired
	private SupportedCatalogAssembler supportedCatalogAssembler;
	@Autowired
	private CatalogProvider provider;

	public void setCatalogProvider(CatalogProvider provider) {
		this.provider = provider;
	}

	public void setSupportedObjectAssembler(SupportedCatalogAssembler assembler) {
		this.supportedCatalogAssembler = assembler;
	}
	
	/**
	 * parentReferenceId is used both as the catalog id and as the message key for the display
	 * name.
	 */
	public SupportedCatalogsResource toResource(String parentReferenceId, boolean showChildren, WebMvcLinkBuilder parentLinkBuilder){
		SupportedCatalogsResource supportedCatalogsResource = new SupportedCatalogsResource();
		supportedCatalogsResource.setCatalogId(parentReferenceId);
		supportedCatalogsResource.setName(provider.getMessage(parentReferenceId));
		supportedCatalogsResource.setType("folder");
		//add the children
		if(showChildren) {
			// The list is created before the loop, so an empty provider result still yields an
			// empty list rather than a missing one.
			supportedCatalogsResource.setSupportedCatalogs(new ArrayList<SupportedCatalogResource>());
			List<SupportedCatalog> supportedCatalogs = provider.listAllCatalogs();		
			for(SupportedCatalog supportedCatalog : supportedCatalogs) {
				SupportedCatalogResource supportedCatalogResource = supportedCatalogAssembler.toResource(supportedCatalog, parentLinkBuilder);
				supportedCatalogsResource.addSupportedCatalog(supportedCatalogResource);
			}
			
			// Total is read back from the resource after the loop, so it reflects exactly what was
			// added.
			supportedCatalogsResource.setTotal(supportedCatalogsResource.getSupportedObjects().size());
		}
		//add the links
		LinkHash links = new LinkHash();
		// The children link is added whether or not children were embedded.
		links.add(SUPPORTED_OBJECTS_CHILDREN_EMBED, createChildrenLink(parentLinkBuilder));
		links.add("self", createSelfLink(parentLinkBuilder, showChildren));

		supportedCatalogsResource.setLinks(links);
		return supportedCatalogsResource;
	}

	private Link createChildrenLink(WebMvcLinkBuilder parentBuilder){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("embed", "(children)");
		return createParamsLink(parentBuilder.toUri(), "related", params);		
	}
	/**
	 * With showChildren true, self carries embed (children); with false, self is built with an
	 * empty parameter map.
	 */
	private Link createSelfLink(WebMvcLinkBuilder parentBuilder, boolean showChildren){
		Map<String, Object> params = new HashMap<String, Object>();
		if(showChildren) {
			params.put("embed", "(children)");
		}
		return createParamsLink(parentBuilder.toUri(), "self", params);		
	}

}
