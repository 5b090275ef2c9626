/*
 * Holds the links of a snapmirror policy collection, all built under NetappController's base path.
 * buildLinks(id) fills self, up and netapp, while buildLinks(id, vserverId) also fills vserver and
 * create, so on a fresh object built with the first form getVserver and getCreate return null.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapmirrorPoliciesResourceLinks extends BaseResourceLinks{
    
	private Link netapp;
	private Link vserver;
    private Link create;
    private static final String VSERVER = "vserver";
    private static final String SNAPMIRROR_POLICY = "snapmirrorpolicy";    
    
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
	
	public Link getVserver() {
		return vserver;
	}

	public void setVserver(Link vserver) {
		this.vserver = vserver;
	}

	/**
	 * @return the create
	 */
	public Link getCreate() {
		return create;
	}

	/**
	 * @param create the create to set
	 */
	@Override
	public void setCreate(Link create) {
		this.create = create;
	}

	void buildLinks(String id) { 

    	WebMvcLinkBuilder controllerLink =  WebMvcLinkBuilder.linkTo(NetappController.class);

    	// For id "n1", self is <base>/n1/snapmirrorpolicy and up is <base>/n1, the netapp itself.
    	Link self = controllerLink.slash(id).slash(SNAPMIRROR_POLICY).withSelfRel();
    	Link up = controllerLink.slash(id).withRel("up");
        Link netappLink =  controllerLink.slash(id).withRel("related");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
       
    }

    void buildLinks(String id,String vserverId) { 

    	WebMvcLinkBuilder controllerLink =  WebMvcLinkBuilder.linkTo(NetappController.class);

    	// For id "n1" and vserver "vs1", self is <base>/n1/vserver/vs1/snapmirrorpolicy, up is the
    	// vserver, and create points at that same collection path.
    	Link self = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).withSelfRel();
    	Link up =  controllerLink.slash(id).slash(VSERVER).slash(vserverId).withRel("up");
    	Link netappLink =  controllerLink.slash(id).withRel("related");
    	// The netapp and vserver links share the rel "related" and differ only in href.
    	Link vserverLink =  controllerLink.slash(id).slash(VSERVER).slash(vserverId).withRel("related");
    	Link createLink = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).withRel("create");
        
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setVserver(vserverLink);
        setCreate(createLink);
       
    }
}
