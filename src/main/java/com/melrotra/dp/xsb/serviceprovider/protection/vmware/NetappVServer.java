/*
 * Jackson-bound view of a storage virtual server record that exposes its name and the href of its
 * linked netapp node, read from a nested links.netapp object.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappVServer {
	@JsonProperty
	private String name;
	@JsonProperty
	private Links links;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		private Link netapp;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		private String rel;
		@JsonProperty
		private String href;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null when either links or links.netapp is absent, so callers must check the result
	 * before using it.
	 */
	public String getNetappNodeHref() {
		if (links != null && links.netapp != null)
			return links.netapp.href;
		return null;
	}
}
