/*
 * Holds a cluster as the provider reports it: the base id, name and type, plus the datacenter id
 * and the overall status, both kept as plain strings.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereCluster extends VsphereObject {
	private String datacenterId;
	private String overallStatus;

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}
}
