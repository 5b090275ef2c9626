package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends the {@link BaseResourceSupport} in order to hold a list of
 * {@link ResourceResource} objects.
 */
public class ResourcesResource extends BaseResourceSupport {

	/**
	 * Starts as an empty list, not null. The setter keeps the given list itself, so the caller's
	 * later changes show through.
	 */
	private List<ResourceResource> resourceProviders = new ArrayList<>();

	public List<ResourceResource> getResourceProviders() {
		return resourceProviders;
	}

	public void setResourceProviders(List<ResourceResource> resourceProviders) {
		this.resourceProviders = resourceProviders;
	}

}
