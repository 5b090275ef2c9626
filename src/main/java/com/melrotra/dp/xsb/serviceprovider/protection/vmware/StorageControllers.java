package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Fields not declared here are ignored, so extra JSON properties do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageControllers {
	/**
	 * This stays null when the JSON has no netapps key, and getNetAppControllers then returns
	 * null.
	 */
	// The NetApp API's list writes its elements under "elements" (its "netapps" mix-in is not applied).
	@JsonProperty
	@JsonAlias("elements")
	private List<Controller> netapps;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Controller {
		@JsonProperty
		private StorageControllers.Links links;
		@JsonProperty
		private String name;
		@JsonProperty
		private String type;
		private String address;

		/**
		 * Assumes the JSON carried links.self; without it this throws a NullPointerException.
		 */
		public String getHRef() {
			return links.self.href;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		protected StorageControllers.Link self;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;
		@JsonProperty
		protected String href;
	}

	public List<Controller> getNetAppControllers() {
		return netapps;
	}
}
