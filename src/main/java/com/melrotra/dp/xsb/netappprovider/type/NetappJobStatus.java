/*
 * Mutable snapshot of one job's status: identifiers such as id, name, node and vserver, a state
 * and completion string, a numeric status code, and start and end times. Setters store values
 * without checks, every field stays null until it is set, and no field is derived from another.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappJobStatus {

	private String id;

	public void setId(String id) {
		this.id = id;
	}

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	private String vserver;

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	private String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * This is a boxed Long, so a status code that was never set reads back as null rather than
	 * zero.
	 */
	private Long statusCode;

	public void setStatusCode(Long statusCode) {
		this.statusCode = statusCode;
	}

	private String completion;

	public String getCompletion() {
		return completion;
	}

	public void setCompletion(String completion) {
		this.completion = completion;
	}

	/**
	 * Start and end times are boxed Integers that stay null when unset; this class fixes no unit
	 * for them.
	 */
	private Integer startTime;

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	private Integer endTime;

	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}

	private String node;

	public void setNode(String node) {
		this.node = node;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNode() {
		return node;
	}

	public String getVserver() {
		return vserver;
	}

	public Long getStatusCode() {
		return statusCode;
	}

	public Integer getStartTime() {
		return startTime;
	}

	public Integer getEndTime() {
		return endTime;
	}
}
