/*
 * Holds one stored task as plain fields with getters and setters and no checks, so any field may
 * be null.
 */
package com.melrotra.dp.xsb.persistence.dto;

/**
 * A stored task: its status, source, result and custom data. The initial and complete times are
 * decimal strings of epoch milliseconds.
 */
public class EndeavourTaskDTO extends DTOBase {

	private String status;
	private String source;
	private String result;
	/**
	 * Untyped, so a read returns whatever object was stored and callers must cast it themselves.
	 */
	private Object custom;
	private String customStatus;
	/**
	 * Both times are text, so comparing them as strings gives time order only when they have the
	 * same length: "999" sorts after "1000".
	 */
	private String initialTime;
	private String completeTime;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Object getCustom() {
		return custom;
	}

	public void setCustom(Object custom) {
		this.custom = custom;
	}

	public String getCustomStatus() {
		return customStatus;
	}

	public void setCustomStatus(String customStatus) {
		this.customStatus = customStatus;
	}

	public String getInitialTime() {
		return initialTime;
	}

	public void setInitialTime(String initialTime) {
		this.initialTime = initialTime;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	/**
	 * Assigns the inherited type field directly, with no checks.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}
}
