package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.net.URI;

/**
 * This class provides hypermedia entries for the {@link ResourceController API}. Each
 * {@link ResourceResource} contains the links provided by this class.
 */
public class ResourceResourceLinks extends BaseResourceLinks {

	/**
	 * Only a self link is set, pointing at the URI the client builds for this id.
	 */
	void buildLinks(RestClient resourceRestClient, String id) {
		URI targetUri = resourceRestClient.buildTargetControllerUri(id);

		SimpleLinkBuilder linkBuilder = new SimpleLinkBuilder(targetUri);
		setSelf(linkBuilder.withSelfRel());
	}

}
