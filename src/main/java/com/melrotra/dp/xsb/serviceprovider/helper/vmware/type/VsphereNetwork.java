/*
 * Describes a vSphere network as either a standard or a distributed one. The type is kept as a
 * string, and switch-related keys sit in a static nested holder that is only meaningful for
 * distributed networks. No code here links the type string to whether that holder is set.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class VsphereNetwork extends DTOProviderBase {
	/**
	 * networkType is stored as a String, not as this enum, and setNetworkType accepts any value.
	 */
	public enum NetworkType {
		Standard,
		Distributed;
	}
	
	
	private String networkType;

	/**
	 * Null unless set; it may be present or absent whatever networkType says.
	 */
	private DistributedNetworkInfo distributedNetworkInfo;

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String type) {
		this.networkType = type;
	}

	public DistributedNetworkInfo getDistributedNetworkInfo() {
		return distributedNetworkInfo;
	}

	public void setDistributedNetworkInfo(
			DistributedNetworkInfo distributedNetworkInfo) {
		this.distributedNetworkInfo = distributedNetworkInfo;
	}

	/**
	 * Static, so it can be built without a VsphereNetwork instance, unlike the inner classes of
	 * VsphereLUN.
	 */
	public static class DistributedNetworkInfo {
		private String portKey;
		private String portgroupKey;
		private String portgroupName;
		private String switchUuid;

		public String getPortKey() {
			return portKey;
		}

		public void setPortKey(String portKey) {
			this.portKey = portKey;
		}

		public String getPortgroupKey() {
			return portgroupKey;
		}

		public void setPortgroupKey(String portgroupKey) {
			this.portgroupKey = portgroupKey;
		}

		public String getPortgroupName() {
			return portgroupName;
		}

		public void setPortgroupName(String name) {
			this.portgroupName = name;
		}

		public String getSwitchUuid() {
			return switchUuid;
		}

		public void setSwitchUuid(String switchUuid) {
			this.switchUuid = switchUuid;
		}

	}
}
