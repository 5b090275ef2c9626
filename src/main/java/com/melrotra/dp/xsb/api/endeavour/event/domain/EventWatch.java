package com.melrotra.dp.xsb.api.endeavour.event.domain;

/**
 * The time window, in milliseconds since the epoch, for which the trigger times of an event are listed.
 */
public class EventWatch {

	private Long startTime;
	private Long endTime;

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
}
