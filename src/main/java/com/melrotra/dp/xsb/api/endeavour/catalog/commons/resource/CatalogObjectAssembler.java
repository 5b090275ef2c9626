/*
 * Turns catalog objects into CatalogObjectResource responses, loading them through a
 * CatalogObjectProvider when only a supported object type and id are given. The embed and exclude
 * options decide whether the object's properties, its schema and its links go into the response,
 * while the plain fields are always copied. Links come from the parent link builder: standard
 * resource links for the object, a noSchema variant of the object URL, and a versions URL keyed by
 * primary key when one exists. The provider must be set with setCatalogObjectProvider before any
 * toResource call, since every path dereferences it.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogEmbed;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogExclude;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CatalogObjectAssembler extends BaseAssembler {

	private CatalogObjectProvider provider;
	public static String PK_FORMAT = "pk.%s";
	/**
	 * MessageFormat pattern where {0} is the parent URL, {1} the primary key and {2} the trailing
	 * segment; a parent of /catalog with key abc and versions gives /catalog/pk.abc/versions.
	 */
	private final static String URL_WITH_PK = "{0}/pk.{1}/{2}";
	/**
	 * Value of the exclude query parameter on the noSchema link.
	 */
	private static String OPTIONS_SCHEMA = "(schema)";

	public void setCatalogObjectProvider(CatalogObjectProvider provider) {
		this.provider = provider;
	}

	public CatalogObjectProvider getCatalogObjectProvider() {
		return this.provider;
	}

	/**
	 * Delegates to the CatalogObject overload after loading the object by type and id from the
	 * provider.
	 */
	public CatalogObjectResource toResource(SupportedObject supportedObject, String objectId,
			Embed embed, Exclude exclude, WebMvcLinkBuilder parentLinkBuilder) {
		CatalogObject catalogObject = provider.readObject(supportedObject, objectId);
		return toResource(catalogObject, embed, exclude, parentLinkBuilder);
	}

	public CatalogObjectResource toResource(CatalogObject catalogObject, Embed embed,
			Exclude exclude, WebMvcLinkBuilder parentLinkBuilder) {
		CatalogObjectResource objectResource = new CatalogObjectResource();

		// Properties stay null unless embedding of child properties is requested.
		if (CatalogEmbed.isEmbedChildrenProperties(embed)) {
			objectResource.setCatalogObject(catalogObject.getObject());
		}

		// The schema needs both an embed request and no schema exclude, so an exclude overrides an
		// embed.
		if (CatalogEmbed.isEmbedSchema(embed) && (!CatalogExclude.isExcludeSchema(exclude))) {
			objectResource.setSchema(provider.getSchema(catalogObject.getSupportedObject()));
		}

		objectResource.setObjectId(catalogObject.getId());
		objectResource.setObjectName(provider.getMessage(catalogObject.getName()));
		objectResource.setCatalogTime(catalogObject.getCatalogTime());
		objectResource.setType("document");
		objectResource.setCatalogProvider(provider.getName());
		objectResource.setComment(catalogObject.getComment());
		objectResource.setDocumentType(catalogObject.getType());
		objectResource.setMetadataPath(catalogObject.getMetadataPath());

		if (!CatalogExclude.isExcludeLinks(exclude)) {
			LinkHash retVal = createLinks(catalogObject, parentLinkBuilder);
			objectResource.setLinks(retVal);
		}
		return objectResource;
	}

	private LinkHash createLinks(CatalogObject catalogObject, WebMvcLinkBuilder parentLinkBuilder) {

		LinkHash retVal = new LinkHash(LinkUtility.createResourceLinks(parentLinkBuilder,
				parentLinkBuilder.slash(catalogObject.getId()), null));

		retVal.add("noSchema", createNoSchemaLink(catalogObject, parentLinkBuilder));
		retVal.add("versions", createVersionsLink(catalogObject, parentLinkBuilder));
		return retVal;
	}

	private Link createNoSchemaLink(CatalogObject catalogObject,
			WebMvcLinkBuilder parentLinkBuilder) {
		Map<String, Object> map = new HashMap<>();
		map.put("exclude", OPTIONS_SCHEMA);

		return LinkUtility.createParamsLink(parentLinkBuilder.slash(catalogObject.getId()).toUri(), "related", map);
	}

	private Link createVersionsLink(CatalogObject catalogObject,
			WebMvcLinkBuilder parentLinkBuilder) {

		// With no primary key there is no versions link, and createLinks adds this null result as
		// it is.
		if (null == catalogObject.getPrimaryKey()) {
			return null;
		}

		// Built on the parent URI rather than the object URI, so the pk segment takes the place of
		// the id segment.
		String url = parentLinkBuilder.toUri().toString();
		String formatedStr = MessageFormat.format(URL_WITH_PK, url, catalogObject.getPrimaryKey(),
				"versions");

		return LinkUtility.createLink(formatedStr, "related");
	}

}
