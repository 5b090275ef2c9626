/*
 * Read-only message with content, a title and a severity that the constructor parses from text.
 */
package com.melrotra.dp.xsb.commons.type;

public class ResponseMessage {

	private String content;
	private String title;
	private Type type;

	public ResponseMessage(String content, String title, String type) {
		this.content = content;
		this.title   = title;

		setType(type);
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Lowercases first, so "ERROR" matches. Only the literal "default" maps to INFO, other strings
	 * leave type null, and a null argument throws NullPointerException.
	 */
	private void setType(String type) {
		switch(type.toLowerCase()){
			case "error": this.type = Type.ERROR; break;
			case "warning": this.type = Type.WARNING; break;
			case "default": this.type = Type.INFO; break;
		}
	}

	protected
	enum Type {
	  ERROR,
	  WARNING,
	  INFO
	}

}
