/*
 * A plain bean describing a job's policy, holding its ids, name and two type levels as strings
 * with no checks.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

/**
 * The policy of a job that a fire time belongs to.
 */
public class FiretimePolicyInfo {

	private String id;
	private String name;
	/**
	 * type and subType are separate fields; nothing here ties one to the other.
	 */
	private String type;
	private String subType;
	/**
	 * Held next to the policy's own id, and may be null on its own.
	 */
	private String serviceId;

	/**
	 * Returns the stored value, which is null until set.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
