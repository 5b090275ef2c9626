/*
 * Jackson data model for a list of policies. Each Policy has identity fields and a links block
 * whose self and jobs hrefs are read through null-safe getters. Two flags, logicalDelete and
 * isS3Policy, start false and are changed through setters.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Policies {
	
	@JsonProperty
	private List<Policy> policies;
	
	
	public List<Policy> getPolicies() {
		return policies;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Policy {
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String serviceId;
		
		@JsonProperty
		private String id;
		
		@JsonProperty
		private String version;
		
		@JsonProperty
		private Links links;
		
		/**
		 * Defaults to false until setLogicalDelete is called.
		 */
		private boolean logicalDelete = false;
		
		private boolean isS3Policy = false;
		
		public String getName() {
			return name;
		}
		
		public String getServiceId() {
			return serviceId;
		}
		
		public String getId() {
			return id;
		}
		
		public String getVersion() {
			return version;
		}
		
		public void setVersion(String version) {
			this.version = version;
		}
		
		public String getSelfHref() {
			// Returns null when links or self is missing; href itself may still be null.
			if (links!=null && links.self!=null) {
				return links.self.href;
			}
			return null;
		}
		
		public String getJobsHref() {
			if (links!=null && links.jobs!=null) {
				return links.jobs.href;
			}
			return null;
		}
		
		public boolean isLogicalDelete() {
			return logicalDelete;
		}
		
		public void setLogicalDelete(boolean logicalDelete) {
			this.logicalDelete = logicalDelete;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}
		
		public boolean isS3Policy() {
			return isS3Policy;
		}
		
		public void setS3Policy(boolean isS3Policy) {
			this.isS3Policy = isS3Policy;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		/**
		 * These fields are protected and read directly by Policy's href getters.
		 */
		@JsonProperty
		protected Link self;
		
		@JsonProperty
		protected Link jobs;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String href;
	}
}
