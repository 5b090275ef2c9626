/*
 * A plain bean holding a trigger's id, name, type and sub-policy name.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

/**
 * The trigger (schedule) that a fire time comes from.
 */
public class FiretimeTriggerInfo {

	/**
	 * A boxed Long, unlike the String ids of the job and policy beans, so a missing id stays null.
	 */
	private Long id;
	private String name;
	private String type;
	/**
	 * Stored as given, with no link to a FiretimePolicyInfo object.
	 */
	private String subpolicyName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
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

	public String getSubpolicyName() {
		return subpolicyName;
	}

	public void setSubpolicyName(String subpolicyName) {
		this.subpolicyName = subpolicyName;
	}
}
