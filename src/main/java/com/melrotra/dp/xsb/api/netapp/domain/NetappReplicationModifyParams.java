/*
 * Changes to a replication relation: policy, schedule and maximum transfer rate. Each field can be
 * null, so an unset field stays apart from a given one.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappReplicationModifyParams {

	private String policy;

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	private String schedule;

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	/**
	 * Integer rather than int, so null (not given) differs from 0.
	 */
	private Integer maxTransferRate;

	public Integer getMaxTransferRate() {
		return maxTransferRate;
	}

	public void setMaxTransferRate(Integer maxTransferRate) {
		this.maxTransferRate = maxTransferRate;
	}
}
