/*
 * Mutable JSON bean for one task entry. Jackson fills and reads it through the getters and setters
 * with no checks or defaults, so every field stays null until it is set or present in the JSON.
 */
package com.melrotra.dp.xsb.api.commons.task;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A task entry as sent to and returned by the central task controller (/api/endeavour/task).
 * The status is a {@link TaskStatus} name; custom holds provider-specific data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {

	/**
	 * Incoming JSON may carry the id as "id" or "taskId". JsonAlias affects reading only, so
	 * output always writes "id".
	 */
	@JsonAlias("taskId")
	private String id;
	private String name;
	private String status;
	private String type;
	private String source;
	private String result;
	/**
	 * Typed as Object, so Jackson reads any JSON value here into its default map, list, string or
	 * number types.
	 */
	private Object custom;
	private String customStatus;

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
}
