/*
 * Builds the self, up, edit, delete and netapp links for one CIFS share, plus vserver and volume
 * links when those ids are given. buildLinks grows a single path from the NetappController base
 * through the netapp id. It then adds vserver and volume segments for the non-null ids and hangs
 * the share links off whatever context it reached.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Constructs the links of a CIFS share resource.
 *
 */
public class NodeCifsShareDetailResourceLinks extends BaseResourceLinks {
	
	private Link netapp;
	
	/*
	 * An item may not have volume or vserver as the resource context 
	 * So keep these null potentially
	 */
	private Link vserver;
	private Link volume;
    
    private Link edit;
    private Link delete;
    
    private static final String VSERVER = "vserver";
    private static final String VOLUME = "volume";
    private static final String CIFS_SHARE = "cifsshare";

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

	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

    public Link getEdit() {
		return edit;
	}

	@Override
	public void setEdit(Link edit) {
		this.edit = edit;
	}

	public Link getDelete() {
		return delete;
	}

	@Override
	public void setDelete(Link delete) {
		this.delete = delete;
	}

	/**
	 * Example: id n1, vserverId v1, volumeId null and shareId s1. Self, edit and delete all point
	 * to base/n1/vserver/v1/cifsshare/s1, up points to base/n1/vserver/v1/cifsshare, and no volume
	 * link is set.
	 */
	void buildLinks(String id, String vserverId, String volumeId, String shareId) {

		WebMvcLinkBuilder linkBuilder = linkTo(NetappController.class);
		linkBuilder = linkBuilder.slash(id);

		if (vserverId != null) {
			linkBuilder = linkBuilder.slash(VSERVER).slash(vserverId);
			Link vserverLink = linkBuilder.withRel("related");
			setVserver(vserverLink);
		}
		
		// When both ids are given, the volume segment follows the vserver segment, so the volume
		// link is nested under the vserver path.
		if (volumeId != null) {
			linkBuilder = linkBuilder.slash(VOLUME).slash(volumeId);
			Link volumeLink = linkBuilder.withRel("related");
			setVolume(volumeLink);
		}
		
		WebMvcLinkBuilder cifsShareLinkBuilder = linkBuilder.slash(CIFS_SHARE).slash(shareId);
		Link self = cifsShareLinkBuilder.withSelfRel();
		Link up = linkBuilder.slash(CIFS_SHARE).withRel("up");
		// The netapp link is rebuilt from the controller base because linkBuilder may already
		// carry vserver and volume segments.
		Link netappLink = linkTo(NetappController.class).slash(id).withRel("related");
		
		Link editLink = linkBuilder.slash(CIFS_SHARE).slash(shareId).withRel("edit");
		Link deleteLink = linkBuilder.slash(CIFS_SHARE).slash(shareId).withRel("delete");
		
		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setEdit(editLink);
		setDelete(deleteLink);
		
		
	}
}
