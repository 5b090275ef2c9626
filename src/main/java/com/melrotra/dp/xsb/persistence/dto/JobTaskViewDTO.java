package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.Queueable;

/**
 * A job task as shown to status listeners, with the reason (a message code) of its status.
 */
public class JobTaskViewDTO extends JobTaskDTO implements Queueable, Cloneable {

	private String reason;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * A shallow copy: the job task key is shared with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
