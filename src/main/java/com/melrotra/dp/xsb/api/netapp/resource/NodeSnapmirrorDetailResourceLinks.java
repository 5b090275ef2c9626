package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Link set for one snapmirror. Only buildLinks fills the fields, so every getter returns null
 * until it has run.
 */
public class NodeSnapmirrorDetailResourceLinks extends BaseResourceLinks{
    
    private Link netapp;
    private Link create;
    private Link edit;
    private Link delete;
    private Link start;
    private Link stop;
    private static final String SNAPMIRROR = "snapmirror"; 
    
    
    
    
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
	 * @return the start
	 */
	public Link getStart() {
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(Link start) {
		this.start = start;
	}

	/**
	 * @return the stop
	 */
	public Link getStop() {
		return stop;
	}

	/**
	 * @param stop the stop to set
	 */
	public void setStop(Link stop) {
		this.stop = stop;
	}

	void buildLinks(String id, String SnapmirrorUuid) {
    	
		WebMvcLinkBuilder controllerLink =  WebMvcLinkBuilder.linkTo(NetappController.class);
    	
    	// Paths are relative to NetappController. Example: id "n1" and uuid "u1" give
    	// .../n1/snapmirror/u1.
    	Link self = controllerLink.slash(id).slash(SNAPMIRROR).slash(SnapmirrorUuid).withSelfRel();
    	Link up =  controllerLink.slash(id).slash(SNAPMIRROR).withRel("up");
    	// The netapp link carries rel "related" and points at the server itself.
    	Link netappLink =  controllerLink.slash(id).withRel("related");
        // Create points at the collection rather than the item, since a new snapmirror has no uuid
        // yet.
        Link createLink = controllerLink.slash(id).slash(SNAPMIRROR).withRel("create");
        Link editLink = controllerLink.slash(id).slash(SNAPMIRROR).slash(SnapmirrorUuid).withRel("edit");
        Link deleteLink = controllerLink.slash(id).slash(SNAPMIRROR).slash(SnapmirrorUuid).withRel("delete");
        // The query string is glued onto the last path segment. Start maps to action=update and
        // stop to action=abort. Both use rel "action", so clients must tell them apart by field
        // name.
        Link startLink = controllerLink.slash(id).slash(SNAPMIRROR).slash(SnapmirrorUuid+"?action=update").withRel("action");
        Link stopLink = controllerLink.slash(id).slash(SNAPMIRROR).slash(SnapmirrorUuid+"?action=abort").withRel("action");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setCreate(createLink);
        setEdit(editLink);
        setDelete(deleteLink);
        setStart(startLink);
        setStop(stopLink);
        
        
    }

	
}
