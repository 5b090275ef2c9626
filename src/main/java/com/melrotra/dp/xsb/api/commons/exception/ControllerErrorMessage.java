/*
 * Holds the fields of an error response for JSON serialization; key, log and parametersByName are
 * omitted when null, and the constructors differ in argument order and in where description, key
 * and log come from.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.melrotra.dp.xsb.commons.utility.MessagesUtil;

import java.util.List;
import java.util.Map;

/**
 * The JSON body of an error response: the exception's simple class name as id, its translated
 * title and description, and for keyed messages ("[SYS.BUNDLE.ID] text") the key and log line.
 */
public class ControllerErrorMessage {

	private String id;
	private String description;
	private String title;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String key;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String log;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Map<String, List<Object>> parametersByName;

	public ControllerErrorMessage() {
	}

	/**
	 * Arguments run id, description, title, while the ErrorMessage constructor takes id then
	 * title, so passing the title second here stores it as the description.
	 */
	public ControllerErrorMessage(String id, String description, String title, String key, String log) {
		this.id = id;
		this.description = description;
		this.title = title;
		this.key = key;
		this.log = log;
	}

	/**
	 * Description, key and log are read from message, so a null message throws
	 * NullPointerException.
	 */
	public ControllerErrorMessage(String id, String title, MessagesUtil.ErrorMessage message) {
		this(id, message.getDescription(), title, message.getKey(), message.getLog());
	}

	/**
	 * The parametersByName map of other is shared, not copied, so changes made through either
	 * object show in both.
	 */
	public ControllerErrorMessage(ControllerErrorMessage other) {
		this(other.id, other.description, other.title, other.key, other.log);
		this.parametersByName = other.parametersByName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public Map<String, List<Object>> getParametersByName() {
		return parametersByName;
	}

	public void setParametersByName(Map<String, List<Object>> parametersByName) {
		this.parametersByName = parametersByName;
	}
}
