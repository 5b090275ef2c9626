/*
 * Base for HATEOAS assemblers: builds Spring HATEOAS links from the servlet request being handled,
 * either the full request URL or the request path plus query parameters taken from a map. Each
 * link method reads the request through ServletUriComponentsBuilder, so these calls are valid only
 * on a thread bound to a servlet request.
 */
package com.melrotra.dp.xsb.api.commons.base;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkRelation;
import org.springframework.hateoas.UriTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class BaseAssembler {
	public static final String DOCUMENT_TYPE = "document";
	public static final String FOLDER_TYPE = "folder";
	public static final String ROOT = "root";

	/**
	 * Links to the full current request URL, query string included. It is already encoded and
	 * becomes the template as it is.
	 */
	protected Link createCurrentRequestLink(String rel) {
		String path = ServletUriComponentsBuilder.fromCurrentRequest().build().toUriString();
		return Link.of(UriTemplate.of(path), LinkRelation.of(rel));
	}

	protected ServletUriComponentsBuilder createBuilderFromRequestURI() {
		return ServletUriComponentsBuilder.fromCurrentRequestUri();
	}

	protected ServletUriComponentsBuilder createBuilderFromRequest() {
		return ServletUriComponentsBuilder.fromCurrentRequest();
	}

	/**
	 * Starts from the request URI without its query string, so only the map's entries appear as
	 * parameters; for /items with {status=open} the link is /items?status=open.
	 */
	protected Link createParamsLink(String rel, Map<String,Object> params) {
		UriComponentsBuilder uriBuilder = createBuilderFromRequestURI();

		return createParamsLink(uriBuilder, rel, params);
	}

	protected Link createParamsLink(URI uri, String rel, Map<String,Object> params) {
		return createParamsLink(ServletUriComponentsBuilder.fromUri(uri), rel, params);
	}

	protected Link createParamsLink(UriComponentsBuilder uriBuilder, String rel, Map<String,Object> params) {
		// A null map gives a link to the bare base URI.
		if(params != null) {
			Set<Map.Entry<String, Object>> entrySet = params.entrySet() ;
			for (Map.Entry<String, Object> entry: entrySet) {
				uriBuilder = uriBuilder.queryParam(entry.getKey(), entry.getValue());
			}
		}

		String uri = uriBuilder.build().encode().toUriString();
		return Link.of(UriTemplate.of(uri), LinkRelation.of(rel));
	}

}
