/*
 * A plain mutable bean for one message entry. It carries a name, an id, a type, the text, a detail
 * text and a category, with no checks.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.domain;

/**
 * A message text of one language, named by its key.
 */
public class InfoMessage {

	private String name;
	/**
	 * Kept apart from name; this class does not derive one from the other.
	 */
	private String messageId;
	/**
	 * A boxed Long, so an entry without an update time keeps null; its unit is not fixed here.
	 */
	private Long lastUpdate;
	private String type;
	/**
	 * message and detail are independent fields, and either may be null.
	 */
	private String message;
	private String detail;
	private String category;

	/**
	 * Returns the stored name unchanged.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
