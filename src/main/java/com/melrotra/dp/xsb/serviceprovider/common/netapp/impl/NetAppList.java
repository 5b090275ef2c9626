/*
 * Jackson binding for a JSON list of NetApp entries, each read as a name, a type and a self link;
 * unknown properties are ignored at every level. The list is read from "netapps" or, through the
 * alias, from "elements".
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppList {

	// The NetApp API's list writes its elements under "elements" (its "netapps" mix-in is not applied).
	@JsonProperty
	@JsonAlias("elements")
	private List<NetApp> netapps;

	public List<NetApp> getNetApps() {
		return netapps;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class NetApp {

		@JsonProperty
		private Links links;

		@JsonProperty
		private String name;

		@JsonProperty
		private String type;

		/**
		 * Follows links.self.href, so the entry's JSON must have contained both links and self, or
		 * a NullPointerException is thrown.
		 */
		public String getHref() {
			return links.self.href;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {

		// "self": {
		@JsonProperty
		private Link self;

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {

		// "rel": "string",
		@JsonProperty
		private String rel;

		// "href": "string"
		@JsonProperty
		private String href;
	}

}
