/*
 * Bean for one firetime: a Long datetime, plus job and trigger held as plain Objects, so whoever
 * fills it through the setters decides their shape.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class FiretimeResource extends BaseResourceSupport {

	private Long datetime;
	private Object job;
	private Object trigger;
	
	public Long getDatetime() {
		return datetime;
	}
	public void setDatetime(Long datetime) {
		this.datetime = datetime;
	}
	public Object getJob() {
		return job;
	}
	public void setJob(Object job) {
		this.job = job;
	}
	public Object getTrigger() {
		return trigger;
	}
	public void setTrigger(Object trigger) {
		this.trigger = trigger;
	}

}
