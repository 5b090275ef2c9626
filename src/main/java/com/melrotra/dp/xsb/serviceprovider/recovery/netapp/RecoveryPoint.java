package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * contains an array of netapp snapshots.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecoveryPoint {

	/**
	 * recovery point contains {@link Property}
	 * property object will have policy name and list of netapp snapshots
	 *
	 */
	@JsonProperty
	private Property properties;

	/****************************************************************************************************
	 * This class has the list of netapp snapshots
	 * 
	 *****************************************************************************************************/
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Property {
		@JsonProperty
		private String policyName;

		@JsonProperty
		private List<NetappSnapshot> netappSnapshots;
	}

	/**
	 * get netapp policy name
	 */
	public String getPolicyName() {
		// Both getters throw NullPointerException when the JSON had no "properties" object.
		return properties.policyName;
	}

	/**
	 * get netapp snapshots
	 */
	public List<NetappSnapshot> getNetappSnapshots() {
		return properties.netappSnapshots;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(properties.policyName);
		sb.append(":");
		// Uses the list's toString with each snapshot as name:host:volume, e.g. "pol:[s1:h1:v1,
		// s2:h1:v2]".
		sb.append(properties.netappSnapshots);
		return sb.toString();
	}

	/************************************************************************************
	 * This class has host, volume and snapshot name.
	 * 
	 *************************************************************************************/
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class NetappSnapshot {
		@JsonProperty
		private String name;
		@JsonProperty
		private String host;
		@JsonProperty
		private String volume;

		public String getName() {
			return name;
		}

		public String getHost() {
			return host;
		}

		public String getVolume() {
			return volume;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(name);
			sb.append(":");
			sb.append(host);
			sb.append(":");
			sb.append(volume);
			return sb.toString();
		}
	}
}
