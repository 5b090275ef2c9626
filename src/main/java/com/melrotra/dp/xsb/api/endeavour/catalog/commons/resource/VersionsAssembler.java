/*
 * Builds a version list: each association becomes a VersionResource through VersionAssembler, and
 * the list is wrapped with self and up links and the given JSON schema string. An empty
 * association list yields empty contents with the links still set, while a null list fails in the
 * loop.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Assembler to convert a list of BaseCatalogAssociation object to VersionLists Resources
 */
public class VersionsAssembler{
	
	@Autowired
	private VersionAssembler versionAssembler;
	
	public void setVersionAssembler(VersionAssembler versionAssembler) {
		this.versionAssembler = versionAssembler;
	}

	public VersionsResource toResource(WebMvcLinkBuilder currentLinkBuilder, List<BaseCatalogAssociation> associationList, String jsonSchema){
		List<Object> versionList = new ArrayList<Object>();
		for(BaseCatalogAssociation association : associationList){
			// Each item gets a builder extended by versions, though VersionAssembler reads only
			// its base URL.
			VersionResource resource = versionAssembler.toResource(currentLinkBuilder.slash("versions"), association);
			versionList.add(resource);
		}
		VersionsResource versionsResource = new VersionsResource();	
		versionsResource.setLinks(createLinks(currentLinkBuilder));
		versionsResource.setContents(versionList);
		versionsResource.setSchema(jsonSchema);
		
		return versionsResource;
	}
	
	/**
	 * For a builder on X, self is X/versions and up is X, both taken from the builder's string
	 * form.
	 */
	private LinkHash createLinks(WebMvcLinkBuilder currentLinkBuilder) {
		LinkHash links = new LinkHash();
		links.add("self", Link.of(currentLinkBuilder.slash("versions").toString(), "self"));
		links.add("up", Link.of(currentLinkBuilder.toString(), "up"));
		return links;
	}	
}
