/*
 * Common link set for content detail resources. It adds a netapp link to the base links, and the
 * volume link class extends it.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;

public class NodeContentDetailResourceLinks extends BaseResourceLinks {
	
	private Link netapp;
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
	
	
	
}
