package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;

/**
 * Links for a version object. The related link is stored in the netapp property.
 */
public class NodeObjectVersionDetailResourceLinks extends BaseResourceLinks {

	private Link netapp;
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}


	/**
	 * Produces self as id/version/versionId/objType and up as id/version/versionId. The related
	 * link appends requestParams directly after id.
	 */
	void buildLinks(String id, String versionId, String objType, String requestParams) {	
		
		 // Build links from the controller
        ControllerLinkBuilder controllerLink = linkTo(NetappController.class);
        	
        ControllerLinkBuilder netappIdLink = controllerLink.slash(id);
        ControllerLinkBuilder verionIdsLink = netappIdLink.slash("version");
        ControllerLinkBuilder versionLink = verionIdsLink.slash(versionId);
        ControllerLinkBuilder objectVersionLink = versionLink.slash(objType);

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
