/*
 * Pairs a trigger id string with an untyped trigger info object; the constructor sets both and the
 * setters replace either, with no checks or derived state.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class EndeavourTriggerInfo {

	private String triggerId;												// ID of trigger service instance

	private Object triggerInfo;												// Trigger info for the trigger service
	
	public EndeavourTriggerInfo(String triggerId, Object triggerInfo) {
		this.triggerId = triggerId;
		this.triggerInfo = triggerInfo;
	}

	public String getTriggerId() {
		return this.triggerId;
	}

	public void setTriggerId(String triggerId) {
		this.triggerId = triggerId;
	}

	public Object getTriggerInfo() {
		return this.triggerInfo;
	}

	public void setTriggerInfo(Object triggerInfo) {
		this.triggerInfo = triggerInfo;
	}
}
