/*
 * Builds HATEOAS self and up links for an association resource and stores them in the link state
 * it inherits.
 */
package com.melrotra.dp.xsb.api.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;

import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 *  This class handles Associated Resource Links
 *
 */
public class AssociationResourceLinks extends BaseResourceLinks {

	
	/**
	 * Both links start from the same builder, because slash returns a new builder. With fromParam
	 * "policy", self is base/options/policy and up is base/policy.
	 */
	public void buildCatalogLinks(WebMvcLinkBuilder webMvcLinkBuilder, String fromParam) {
		Link self = webMvcLinkBuilder.slash("options").slash(fromParam).withSelfRel();
		Link up = webMvcLinkBuilder.slash(fromParam).withRel("up");
		setUp(up);
		setSelf(self);
	}

	/**
	 * Starts at the controller mapping of handlerType and appends each element of subPathRels in
	 * list order. An empty list returns the bare controller link.
	 */
	public WebMvcLinkBuilder buildSubPath(List<String> subPathRels, Class<?> handlerType) {
		WebMvcLinkBuilder webMvcBuilder = WebMvcLinkBuilder.linkTo(handlerType);
		for (String str : subPathRels) {
			webMvcBuilder = webMvcBuilder.slash(str);
		}
		return webMvcBuilder;
	}
}
