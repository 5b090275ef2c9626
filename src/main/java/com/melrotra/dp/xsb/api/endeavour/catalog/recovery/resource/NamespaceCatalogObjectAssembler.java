/*
 * Catalog object assembler whose public conversion defers entirely to the parent class. A private
 * helper builds an absolute related link to an object's recovery points from the parent builder's
 * scheme and authority, the supported object's name and the object's primary key.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;

import java.net.URI;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NamespaceCatalogObjectAssembler extends CatalogObjectAssembler {

	public CatalogObjectResource toResource(CatalogObject catalogObject,
											Embed embed, Exclude exclude, WebMvcLinkBuilder parentLinkBuilder) {
		return super.toResource(catalogObject, embed, exclude, parentLinkBuilder);
	}

	private Link createRecoveryPointLink(CatalogObject catalogObject, WebMvcLinkBuilder parentLinkBuilder) {
		// The cast throws ClassCastException when the wrapped object is not a DTOBase.
		String pk = ((DTOBase)catalogObject.getObject()).getPrimaryKey();
		URI parentUri = parentLinkBuilder.toUri();
		String scheme = parentUri.getScheme() ;
		String authority = parentUri.getAuthority();
		String fullPath = String.format("%s://%s/api/endeavour/catalog/recovery/%s/pk.%s/recoverypoint",scheme,authority,catalogObject.getSupportedObject().getName(),pk);

		return Link.of(fullPath, "related");
	}
}
