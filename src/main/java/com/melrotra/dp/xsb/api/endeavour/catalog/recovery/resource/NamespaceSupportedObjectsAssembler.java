/*
 * Supported objects assembler with two overloads that delegate to the parent class; the one taking
 * an up link also reads the result's links back as a LinkHash and sets them again before returning
 * the same resource.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;

import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NamespaceSupportedObjectsAssembler extends SupportedObjectsAssembler {
	public SupportedObjectsResource toResource(String parentReferenceId,
											Map<String, Object> params, Embed embed, WebMvcLinkBuilder parentLinkBuilder,
											String templatedLink, Link upLink) {

		SupportedObjectsResource retVal = super.toResource(parentReferenceId, params, embed, parentLinkBuilder, templatedLink, upLink);
		// The cast throws ClassCastException unless the parent stored its links as a LinkHash.
		LinkHash links = (LinkHash) retVal.getLinks();
		retVal.setLinks(links);
		return retVal;
	}

	public SupportedObjectsResource toResource(String parentReferenceId,
											Map<String, Object> params, Embed embed, WebMvcLinkBuilder parentLinkBuilder,
											String templatedLink) {

		// Passes no up link, unlike the overload above.
		return super.toResource(parentReferenceId, params, embed, parentLinkBuilder, templatedLink);
	}
}
