/*
 * Mutable holder for one vApp. VcloudProviderImpl's toVapp sets vappId from the entity's own id as
 * given and vdcId from its parent's urn cut down by bareId.
 */
package com.melrotra.dp.xsb.vcloudprovider.type;

/**
 * A vApp of a virtual data center; vdcId is its virtual data center's id.
 */
public class VCDVapp {

	private String vappId;
	private String vdcId;
	private String name;
	private String description;
	private boolean deployed;
	/**
	 * toVapp sets 0 when the source status is missing or not a number, so a 0 here cannot be told
	 * apart from a missing status.
	 */
	private int status;

	public String getVappId() {
		return vappId;
	}

	public void setVappId(String vappId) {
		this.vappId = vappId;
	}

	public String getVdcId() {
		return vdcId;
	}

	public void setVdcId(String vdcId) {
		this.vdcId = vdcId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDeployed() {
		return deployed;
	}

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
