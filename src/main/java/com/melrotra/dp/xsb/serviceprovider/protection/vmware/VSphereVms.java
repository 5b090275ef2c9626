/*
 * Maps a JSON list of vSphere virtual machines onto objects through Jackson, skipping unknown
 * fields at every level. Jackson fills the private fields directly through @JsonProperty, and
 * there are no setters. Each VM's nested links, metadata and config objects may be absent, and the
 * getters that reach into them return null rather than throwing.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSphereVms {
	/**
	 * Starts as an empty list, so JSON without a vms key yields an empty list rather than null.
	 */
	@JsonProperty
	private final List<VSphereVm> vms = new ArrayList<>();
	
	public List<VSphereVm> getVMs() {
		return vms;
	}
	
	@Override
    public String toString() {
		return vms.toString();
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class VSphereVm {
		@JsonProperty
		private Links links;
		@JsonProperty
		private String name;
		@JsonProperty
		private String uuid;
		@JsonProperty
		private Metadata metadata;
		@JsonProperty
		private String hostId;
		@JsonProperty
		private Config config;
		@JsonProperty
		private String guestFullName;
		@JsonProperty
		private String guestId;
		@JsonProperty
		private GuestInfo guestInfo;
		/**
		 * A primitive, so it reads false when the JSON omits it.
		 */
		@JsonProperty
		private boolean template;
		
		public boolean getTemplate() {
			return template;
		}

		public String getName() {
			return name;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		/**
		 * Returns null when the metadata object is absent, as well as when it lacks a path.
		 */
		public String getMetadataPath() {
			if (metadata != null)
				return metadata.getPath();
			else
				return null;
		}

		public String getMetadataParentVmFolderId() {
			if (metadata != null)
				return metadata.getParentVmFolderId();
			else
				return null;
		}
		
		public String getSelfUrl() {
			// Both the links object and the specific link are checked, so a missing level gives
			// null; the other URL getters follow the same pattern.
			if (links != null && links.getSelf() != null) {
				return links.getSelf().getHref();
			}
			return null;
		}
		
		public String getDatastoresUrl() {
			if (links != null && links.getDatastores() != null) {
				return links.getDatastores().getHref();
			}
			return null;
		}
		
		public String getVshereUrl() {
			if (links != null && links.getVsphere() != null) {
				return links.getVsphere().getHref();
			}
			return null;
		}
		
		public String getCredentialsUrl() {
			if (links != null && links.getCredentials() != null) {
				return links.getCredentials().getHref();
			}
			return null;
		}
		
		public String getHostId() {
			return this.hostId;
		}
		
		public String getGuestFullName() {
			return this.guestFullName;
		}
		
		/** The guest OS id (win...64Guest and the like); null when the JSON omits it. */
		public String getGuestId() {
			return this.guestId;
		}

		public GuestInfo getGuestInfo() {
			return this.guestInfo;
		}
		
		/**
		 * Null when config is absent or has no instanceUuid.
		 */
		public String getInstanceUuid() {
			String instanceUuid = null;
			
			if (config != null) {
				instanceUuid = config.getInstanceUuid();
			}
			return instanceUuid;
		}
		
		@Override
        public String toString() {
			// For example, name vm1, uuid abc and path /dc/vm give "Name:vm1 Uuid:abc
			// Metadatapath/dc/vm"; there is no separator after the path label.
			StringBuilder sb = new StringBuilder();
			sb.append("Name:");
			sb.append(name);
			sb.append(" Uuid:");
			sb.append(uuid);
			sb.append(" Metadatapath");
			sb.append(getMetadataPath());
			return sb.toString();
		}

		/**
		 * Returns the value of the first extraConfig entry whose key is exactly
		 * "catalogic.vm.mode". It gives null when config, the list or a match is missing; an entry
		 * with a null key throws NullPointerException.
		 */
		public String getCatalogicVmType(){
			if(config != null){
				List<VSphereVms.ExtraConfig> extraconfig = config.getExtraConfig();

				if(extraconfig != null){
					{
						for(VSphereVms.ExtraConfig e : extraconfig)
						{
							if(e.getKey().equals("catalogic.vm.mode"))
							{
								return e.getValue();
							}
						}
					}
				}
			}
			return null;
		}

	}

	/**
	 * Hypermedia links of one VM; any of the four may be absent.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		private Link self;
		@JsonProperty
		private Link datastores;
		@JsonProperty
		private Link vsphere;
		@JsonProperty
		private Link credentials;
		
		public Link getSelf() {
			return this.self;
		}
		
		public Link getDatastores() {
			return this.datastores;
		}
		
		public Link getVsphere() {
			return this.vsphere;
		}
		
		public Link getCredentials() {
			return this.credentials;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		private String href;
		
		public String getHref() {
			return this.href;
		}
	}
	
	/**
	 * Only the extra config entries and the instance UUID are read from the VM's config.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Config {
		@JsonProperty
		private List<ExtraConfig> extraConfig;
		@JsonProperty
		private String instanceUuid;

		public List<ExtraConfig> getExtraConfig(){
			return extraConfig;
		}

		public String getInstanceUuid() {
			return instanceUuid;
		}
	}

	/**
	 * One key/value pair from the VM's extra configuration, searched by getCatalogicVmType.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ExtraConfig {
		@JsonProperty
		private String key;
		@JsonProperty
		private String value;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
		@JsonProperty
		private String path;
		@JsonProperty
		private String parentVmFolderId;

		public String getPath() {
			return this.path;
		}

		public String getParentVmFolderId() {
			return this.parentVmFolderId;
		}
	}
	/**
	 * Guest details; only the host name is kept.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GuestInfo
	{
		@JsonProperty
		private String hostName;
		public String getHostName()
		{
			return hostName;
		}
	}
}
