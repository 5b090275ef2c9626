/*
 * Maps one BaseCatalogAssociation to a document resource: name, primary key, catalog name and type
 * are copied across, the associated object becomes the properties, and self and up links are
 * formatted as strings from the request's base URL rather than from the builder's path. It keeps
 * no per-call state, so one instance can serve every item in a version list.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Assembler to convert a BaseCatalogAssociation object to a Resource
 */
public class VersionAssembler extends BaseAssembler{
	
	/**
	 * With base URL B, catalog c and location L, self is B/api/endeavour/catalog/c/L and up is
	 * B/api/endeavour/catalog/c.
	 */
	private static final String VERSION_SELF_FORMAT = "%s/api/endeavour/catalog/%s/%s";
	private static final String VERSION_UP_FORMAT   = "%s/api/endeavour/catalog/%s";
	
	public VersionAssembler(){
	}

	public VersionResource toResource(WebMvcLinkBuilder currentLinkBuilder, BaseCatalogAssociation catalogAssociation){
		VersionResource resource = new VersionResource();
		
		resource.setLinks(createLinks(currentLinkBuilder, catalogAssociation));

		resource.setName(catalogAssociation.getName());
		resource.setId(catalogAssociation.getPrimaryKey());
		resource.setCatalogProvider(catalogAssociation.getCatalogName());
		resource.setDocumentType(catalogAssociation.getType());
		
		resource.setType("document");
		
		processMetadata(resource, catalogAssociation);
		
		return resource;
	}

	/**
	 * Properties are set only when extInfo is present and an associated object exists; missing
	 * extInfo sets them to null, while extInfo with no object leaves the resource's starting
	 * value. A DTOProviderBase object also supplies its session id, as a string, for catalogTime.
	 */
	private void processMetadata(VersionResource resource, BaseCatalogAssociation catalogAssociation){
		if(null!=catalogAssociation.getExtInfo()){
			Object object = catalogAssociation.getAssociatedObject();
			if(null!=object){
				resource.setProperties(object);
				if((object instanceof DTOProviderBase)){
					resource.setCatalogTime(Long.toString(((DTOProviderBase)object).getSessionId()));
				}
			}
		}else{
			resource.setProperties(null);
		}
	}

	/**
	 * Only the builder's base URL is used, so the versions segment VersionsAssembler appends never
	 * appears in these links.
	 */
	private LinkHash createLinks(WebMvcLinkBuilder linkBuilder, BaseCatalogAssociation catalogAssociation) {
		LinkHash links = new LinkHash();
		String baseURL = LinkUtility.getBaseURLFromLinkBuilder(linkBuilder);
		links.add("self", Link.of(String.format(VERSION_SELF_FORMAT, baseURL, catalogAssociation.getCatalogName(), catalogAssociation.getLocation()), "self"));
		links.add("up", Link.of(String.format(VERSION_UP_FORMAT, baseURL, catalogAssociation.getCatalogName()), "up"));
		return links;
	}	
}
