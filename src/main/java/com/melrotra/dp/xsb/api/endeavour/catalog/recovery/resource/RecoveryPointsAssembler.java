/*
 * Turns catalog associations into one recovery points resource: the injected single-item assembler
 * converts each association in list order, and the collection gets a self link from the caller's
 * builder.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class RecoveryPointsAssembler {

	@Autowired
	private RecoveryPointAssembler recoveryPointAssembler;
	
	/**
	 * Allows the dependency to be set by hand, for example outside a Spring context; toResource
	 * needs it set whenever the list is non-empty.
	 */
	public void setRecoveryPointAssembler(RecoveryPointAssembler assembler) {
		recoveryPointAssembler = assembler;
	}

	public RecoveryPointsResource toResource(WebMvcLinkBuilder currentLinkBuilder,
												List<CatalogAssociation> associationList) {
		List<Object> recoveryPointList = new ArrayList<>();
		RecoveryPointResource resource;

		// A null list throws NullPointerException, while an empty one yields an empty recovery
		// point list that still carries its self link.
		for (CatalogAssociation association : associationList) {
			resource = recoveryPointAssembler.toResource(association);
			recoveryPointList.add(resource);
		}


		RecoveryPointsResource recoveryPointsResource = new RecoveryPointsResource();
		recoveryPointsResource.setLinks(createLinks(currentLinkBuilder));
		recoveryPointsResource.setRecoveryPoints(recoveryPointList);
		return recoveryPointsResource;
	}

	
	private LinkHash createLinks(WebMvcLinkBuilder currentLinkBuilder) {
		LinkHash links = new LinkHash();

		// The href is the builder's string form, with self as the relation.
		links.add("self", Link.of(currentLinkBuilder.toString(), "self"));
		return links;
	}
}
