/*
 * Output view of one task with the same fields as the task bean, except that the id is held as
 * taskId. No field is checked, and unset values stay null.
 */
package com.melrotra.dp.xsb.api.endeavour.task.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One task with its links.
 */
public class TaskResource extends BaseResourceSupport {

	/**
	 * Named differently from the task bean's id field, so code moving values between the two must
	 * pair these fields explicitly.
	 */
	private String taskId;
	private String name;
	private String status;
	private String type;
	private String source;
	private String result;
	/**
	 * Untyped like the task bean's custom field, so it passes to output in whatever shape it
	 * holds.
	 */
	private Object custom;
	private String customStatus;
	/**
	 * Kept as a string, as in the task bean, so no parsing or time conversion happens here.
	 */
	private String initialTime;
	private String completeTime;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
