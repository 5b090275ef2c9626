/*
 * Builds the resource for one catalog's contents, driven by the embed selection: children become
 * per-object resources through SupportedObjectAssembler, stats come from the provider, and any
 * part not embedded is offered as a related link instead. catalogName chooses which objects and
 * stats are loaded and is appended to the parent builder for every link, while parentReferenceId
 * only sets the id and display name. Provider and object assembler must be set, by Spring or the
 * setters, before use. The five-argument overload passes no up link.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SupportedObjectsAssembler extends BaseAssembler{
	
	public static final String SUPPORTED_OBJECTS_CHILDREN_EMBED = "children";
	public static final String CATALOG_STATS_EMBED = "stats";

	@Autowired
	private SupportedObjectAssembler objectAssembler;
	@Autowired
	private SupportedObjectProvider provider;

	public void setSupportedObjectProvider(SupportedObjectProvider provider) {
		this.provider = provider;
	}

	public void setSupportedObjectAssembler(SupportedObjectAssembler assembler) {
		this.objectAssembler = assembler;
	}
	
    public SupportedObjectsResource toResource(String parentReferenceId, Map<String, Object> params, Embed embed, WebMvcLinkBuilder parentLinkBuilder, String catalogName, Link upLink){
		/**
		 * Embed a list of children -->  ?embed=(children)
		 * Embed a list of stats    -->  ?embed=(stats)
		 * Embed both    			-->  ?embed=(children,stats)
		 */
		boolean showChildren = (null == embed)?false:embed.contains(SUPPORTED_OBJECTS_CHILDREN_EMBED);
		// A null embed turns both flags off, so neither children nor stats are loaded and both
		// related links are offered.
		boolean showStats = (null == embed)?false:embed.contains(CATALOG_STATS_EMBED);
		SupportedObjectsResource supportedObjectsResource = new SupportedObjectsResource();
		supportedObjectsResource.setCatalogId(parentReferenceId);
		supportedObjectsResource.setName(provider.getMessage(parentReferenceId));
		supportedObjectsResource.setCatalogProvider(this.provider.getName());
		supportedObjectsResource.setType("folder");
		//add the children
		if(showChildren) {
			// The list is created before the loop, so an empty result still gives an empty list
			// and a total of 0.
			supportedObjectsResource.setSupportedObjects(new ArrayList<SupportedObjectResource>());
			List<SupportedObject> supportedObjects = provider.listSupportedObjects(catalogName);		
			for(SupportedObject supportedObject : supportedObjects) {
				// Children get links under parent/catalogName, the same base the catalog's own
				// links use.
				SupportedObjectResource objectResource = objectAssembler.toResource(supportedObject, parentLinkBuilder.slash(catalogName));
				supportedObjectsResource.addSupportedObject(objectResource);
			}
			
			supportedObjectsResource.setTotal(supportedObjectsResource.getSupportedObjects().size());
		}
		// add the stats
		if(showStats) {
			// A provider that is also a CatalogProvider is asked for stats of this catalog by
			// name; any other provider gives its no-argument stats.
			if(provider instanceof CatalogProvider){
				supportedObjectsResource.setCatalogStats(((CatalogProvider)provider).getStats(catalogName));
			}else{
				supportedObjectsResource.setCatalogStats(provider.getStats());
			}
		}	
		//add the links
		LinkHash links = createCatalogLinks(catalogName, params, parentLinkBuilder, showChildren, showStats);
		// Only a caller-supplied up link is added here; the overload without one passes null.
		if(null!=upLink){
			links.add("up", upLink);
		}
		supportedObjectsResource.setLinks(links);
		return supportedObjectsResource;
	}
	
    public SupportedObjectsResource toResource(String parentReferenceId, Map<String, Object> params, Embed embed, WebMvcLinkBuilder parentLinkBuilder, String catalogName){
    	return toResource(parentReferenceId, params, embed, parentLinkBuilder, catalogName, null);
    }


    /**
     * Starts from LinkUtility's standard links for the catalog builder and params, then adds a
     * related link for each part that was not embedded; with showChildren true and showStats false
     * only the stats link is added.
     */
    private LinkHash createCatalogLinks(String catalogName, Map<String, Object> params, WebMvcLinkBuilder parentLinkBuilder, boolean showChildren, boolean showStats){
    	
    	WebMvcLinkBuilder controllerLinkBuilder = parentLinkBuilder.slash(catalogName);
    	
    	LinkHash catalogLinks = new LinkHash(LinkUtility.createResourceLinks(parentLinkBuilder, controllerLinkBuilder, params));
    	// add the child reference
    	if(!showChildren){
    		catalogLinks.add(SUPPORTED_OBJECTS_CHILDREN_EMBED, createRelatedLink(SUPPORTED_OBJECTS_CHILDREN_EMBED, controllerLinkBuilder, params));
    	}
    	// add the stats reference
    	if(!showStats){
    		catalogLinks.add(CATALOG_STATS_EMBED, createRelatedLink(CATALOG_STATS_EMBED, controllerLinkBuilder, params));
    	}

    	return catalogLinks;
    }

	

	private Link createRelatedLink(String embedString, WebMvcLinkBuilder controllerLinkBuilder, Map<String, Object> params) {
		// The params are copied before embed is set, so the caller's map stays unchanged and its
		// other query parameters carry over, while any embed entry it held is replaced; params
		// must not be null or the copy fails.
		Map<String, Object> map = new HashMap<String, Object>(params);
		map.put("embed", "(" + embedString + ")");
		return LinkUtility.createParamsLink(controllerLinkBuilder.toUri(), "related", map);
	}
}
