/*
 * Builds the links for one snapmirror policy under NetappController's base path, all nested below
 * the netapp id, the vserver and the policy name. buildLinks fills every field in one pass, so a
 * fresh object holds only nulls until it runs. The getters expose each link, and setEdit and
 * setDelete override setters of the base class.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapmirrorPolicyDetailResourceLinks extends BaseResourceLinks{
    
    private Link netapp;
    private Link vserver;
    private Link edit;
    private Link delete;
    private Link addrule;
    private Link editrule;
    private Link removerule;
    private static final String VSERVER = "vserver";
    private static final String SNAPMIRROR_POLICY = "snapmirrorpolicy"; 
    
    
    
    
    /**
	 * @return the netapp
	 */
	public Link getNetapp() {
		return netapp;
	}

	/**
	 * @param netapp the netapp to set
	 */
	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * @return the vserver
	 */
	public Link getVserver() {
		return vserver;
	}

	/**
	 * @param vserver the vserver to set
	 */
	public void setVserver(Link vserver) {
		this.vserver = vserver;
	}
     
    /**
	 * @return the edit
	 */
	public Link getEdit() {
		return edit;
	}

	/**
	 * @param edit the edit to set
	 */
	@Override
	public void setEdit(Link edit) {
		this.edit = edit;
	}

	/**
	 * @return the delete
	 */
	public Link getDelete() {
		return delete;
	}

	/**
	 * @param delete the delete to set
	 */
	@Override
	public void setDelete(Link delete) {
		this.delete = delete;
	}

	/**
	 * @return the addrule
	 */
	public Link getAddrule() {
		return addrule;
	}

	/**
	 * @param addrule the addrule to set
	 */
	public void setAddrule(Link addrule) {
		this.addrule = addrule;
	}

	/**
	 * @return the editrule
	 */
	public Link getEditrule() {
		return editrule;
	}

	/**
	 * @param editrule the editrule to set
	 */
	public void setEditrule(Link editrule) {
		this.editrule = editrule;
	}

	/**
	 * @return the removerule
	 */
	public Link getRemoverule() {
		return removerule;
	}

	/**
	 * @param removerule the removerule to set
	 */
	public void setRemoverule(Link removerule) {
		this.removerule = removerule;
	}

	/**
	 * Package-private, so only classes in this package, such as the detail assembler, call it.
	 */
	void buildLinks(String id,String vserverId, String SnapmirrorPolicyName) {
    	
    	WebMvcLinkBuilder controllerLink =  WebMvcLinkBuilder.linkTo(NetappController.class);
    	
    	// For id "n1", vserver "vs1" and policy "p1", the self, edit and delete links all point at
    	// <base>/n1/vserver/vs1/snapmirrorpolicy/p1 and are told apart only by rel.
    	Link self = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).slash(SnapmirrorPolicyName).withSelfRel();
    	// Up is the vserver's policy collection, the same path the collection resource uses as its
    	// self link.
    	Link up =  controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).withRel("up");
    	Link netappLink =  controllerLink.slash(id).withRel("related");
    	// The netapp and vserver links both carry the rel "related", so clients must tell them
    	// apart by href.
    	Link vserverLink =  controllerLink.slash(id).slash(VSERVER).slash(vserverId).withRel("related");
        Link editLink = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).slash(SnapmirrorPolicyName).withRel("edit");
        Link deleteLink = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).slash(SnapmirrorPolicyName).withRel("delete");
        // Rule actions append a query string to the name segment, giving
        // <base>/n1/vserver/vs1/snapmirrorpolicy/p1?action=addrule; all three share the rel
        // "action" and differ only in that parameter.
        Link addruleLink = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).slash(SnapmirrorPolicyName+"?action=addrule").withRel("action");
        Link editruleLink = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).slash(SnapmirrorPolicyName+"?action=editrule").withRel("action");
        Link removeruleLink = controllerLink.slash(id).slash(VSERVER).slash(vserverId).slash(SNAPMIRROR_POLICY).slash(SnapmirrorPolicyName+"?action=removerule").withRel("action");
        
        
        // Self and up go to the base class setters, and the rest go to this class's fields.
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setVserver(vserverLink);
        setEdit(editLink);
        setDelete(deleteLink);
        setAddrule(addruleLink);
        setEditrule(editruleLink);
        setRemoverule(removeruleLink);
        
        
    }
	
}
