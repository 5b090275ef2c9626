/*
 * Mutable holder for an error identifier, a description and an int status, each read and written
 * only through its own getter and setter.
 */
package com.melrotra.dp.xsb.api.commons.interceptor;

/**
 * The JSON body written when an interceptor rejects a request.
 */
public class ErrorResponse {

	private String id;
	private String description;
	/**
	 * Stays zero until setStatus is called, so an unset status looks the same as an explicit zero.
	 */
	private int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
