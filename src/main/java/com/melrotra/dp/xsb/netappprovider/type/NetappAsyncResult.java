/*
 * Mutable result of an asynchronous call: a running flag that stays false until it is set, plus
 * job and operator id strings that stay null until they are set.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappAsyncResult {

	private boolean running;

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	private String jobId;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	private String operatorId;

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getOperatorId() {
		return operatorId;
	}
}
