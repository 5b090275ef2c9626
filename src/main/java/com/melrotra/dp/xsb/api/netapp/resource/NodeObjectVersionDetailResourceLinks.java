/*
 * Holds the links for an object-version resource: a self link, an up link to the version and a
 * "related" link stored in the netapp field.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeObjectVersionDetailResourceLinks extends BaseResourceLinks {

	private Link netapp;
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}


	/**
	 * For example, with id "n1", versionId "volume.v1.7" and objType "file", self is
	 * <controller>/n1/version/volume.v1.7/file, up is <controller>/n1/version/volume.v1.7, and
	 * related is <controller>/n1/<requestParams>.
	 */
	void buildLinks(String id, String versionId, String objType, String requestParams) {	
		
		 // Build links from the controller
        WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
        	
        WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
        WebMvcLinkBuilder verionIdsLink = netappIdLink.slash("version");
        WebMvcLinkBuilder versionLink = verionIdsLink.slash(versionId);
        WebMvcLinkBuilder objectVersionLink = versionLink.slash(objType);

        //For the object
        Link self = objectVersionLink.withSelfRel();

        //for the parent
        Link up = versionLink.withRel("up");
        
        //for the related
        Link related = netappIdLink.slash(requestParams).withRel("related");
        
        setSelf(self);
		setUp(up);
		setNetapp(related);
	}	
}
