/*
 * Holds the links of a vApp collection. Besides self and up from the base class, it has a vapp
 * link that is set only when the collection is nested under a parent vApp or resource pool.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VappsResourceLinks extends VsphereBaseResourceLinks {

	private Link vapp;

	private static final String VAPP = "vapp";
	
    public VappsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }
	
	public Link getVapp() {
		return vapp;
	}

	public void setVapp(Link vapp) {
		this.vapp = vapp;
	}

	void buildLinks(String vsphereId, String parent, String id, BaseQueryOptions queryOptions) {
		// These parameters are computed once and shared by every link built below.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(VsphereController.class);
		
		// Nested case: self is .../{vsphereId}/{parent}/{id}/vapp, parent being "vapp" or
		// "resourcepool". Up and related both point at the parent .../{vsphereId}/{parent}/{id}.
		if(id != null) {
			Link self = controllerLink.slash(vsphereId).slash(parent).slash(id).slash(VAPP).slash(requestParams).withSelfRel();
			Link up = controllerLink.slash(vsphereId).slash(parent).slash(id).slash(requestParams).withRel("up");
			Link vappLink = controllerLink.slash(vsphereId).slash(parent).slash(id).slash(requestParams).withRel("related");
			
			setSelf(self);
			setUp(up);
			setVapp(vappLink);
		} else {
			Link self = controllerLink.slash(vsphereId).slash(VAPP).slash(requestParams).withSelfRel();
			Link up = controllerLink.slash(vsphereId).slash(requestParams).withRel("up");
			
			setSelf(self);
			setUp(up);
		}
	}

}
