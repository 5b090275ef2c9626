package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One resource provider with its self link to the provider's own API.
 */
public class ResourceResource extends BaseResourceSupport {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
