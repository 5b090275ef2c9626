/*
 * A plain bean naming the job behind a fire time, with its policy nested as an object.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

/**
 * The job that a fire time starts, with its policy.
 */
public class FiretimeJobInfo {

	/**
	 * A String id, unlike the Long id in FiretimeTriggerInfo.
	 */
	private String id;
	private String name;
	/**
	 * Null until set; nothing here builds it from the id.
	 */
	private FiretimePolicyInfo policy;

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

	public FiretimePolicyInfo getPolicy() {
		return policy;
	}

	public void setPolicy(FiretimePolicyInfo policy) {
		this.policy = policy;
	}
}
