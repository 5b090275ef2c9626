/*
 * Jackson-bound holder for a JSON document that carries a list of per-VM credential entries.
 * Unknown properties are ignored at both levels, so extra fields in the payload do not fail
 * deserialization.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials {
	@JsonProperty
	private List<VmCredentials> vmCredentials;

	public List<VmCredentials> getVmCredentials() {
		return vmCredentials;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class VmCredentials {
		@JsonProperty
		private String type;
		@JsonProperty
		private String username;
		@JsonProperty
		private String id;
		@JsonProperty
		private String instanceName;
		@JsonProperty
		private boolean useSystemCredentialsForApps;

		public String getType() {
			return type;
		}

		/**
		 * Reads the field bound to the lowercase "username" JSON property, even though this
		 * getter's name is capitalised differently.
		 */
		public String getUserName() {
			return username;
		}

		public String getId() {
			return id;
		}

		public String getInstanceName() {
			return instanceName;
		}

		/**
		 * The field is a primitive, so an entry whose JSON omits this property reads as false
		 * rather than null.
		 */
		public boolean getUseSystemCredentialsForApps() {
			return useSystemCredentialsForApps;
		}
	}

}
