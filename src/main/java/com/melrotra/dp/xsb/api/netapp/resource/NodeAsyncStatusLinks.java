/*
 * Holds one status link for an asynchronous node result, with a plain getter and setter.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import org.springframework.hateoas.Link;

public class NodeAsyncStatusLinks {
	private Link status;

	public Link getStatus() {
		return status;
	}

	public void setStatus(Link status) {
		this.status = status;
	}
}
