package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The datastores of a vCenter as the vSphere API lists them ({@code /api/vsphere/{id}/datastore}). Unknown JSON
 * properties are ignored here and in every nested type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsphereDatastores {
	@JsonProperty
	private final List<Datastore> datastores = new ArrayList<>();

	public List<Datastore> getDatastores() {
		return datastores;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Datastore {
		@JsonProperty
		private String id;
		@JsonProperty
		private String name;
		@JsonProperty
		private String accessMode;
		@JsonProperty
		private VSphereVms.Metadata metadata;
		@JsonProperty
		private Links links;

		public String getName() {
			return name;
		}

		/** The datastore's id in the vSphere API. */
		public String getMorVal() {
			return id;
		}

		public String getAccessMode() {
			return accessMode;
		}

		public String getMetadataPath() {
			return metadata != null ? metadata.getPath() : null;
		}

		public String getSelfUrl() {
			return links != null && links.self != null ? links.self.getHref() : null;
		}

		public String getVmsUrl() {
			return links != null && links.vms != null ? links.vms.getHref() : null;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Links {
		@JsonProperty
		private VSphereVms.Link self;
		@JsonProperty
		private VSphereVms.Link vms;
	}
}
