/*
 * Builds the self, up, create and netapp links for a CIFS share collection, plus vserver and
 * volume links when those ids are given. buildLinks extends one path from the NetappController
 * base through the netapp id and any non-null vserver and volume segments. The collection sits
 * under cifsshare at the end of that path.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Constructs the links of a CIFS share collection resource.
 *
 */
public class NodeCifsSharesResourceLinks extends BaseResourceLinks {
	
	private Link netapp;
	
	/*
	 * An item may not have volume or vserver as the resource context 
	 * So keep these null potentially
	 */
	private Link vserver;
	private Link volume;

    private Link create;
    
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

    public Link getCreate() {
		return create;
	}

	@Override
	public void setCreate(Link create) {
		this.create = create;
	}

	/**
	 * Example: id n1, vserverId v1 and volumeId vol1. Self and create are
	 * base/n1/vserver/v1/volume/vol1/cifsshare, up is base/n1/vserver/v1/volume/vol1, and the
	 * volume link has the same URL as up.
	 */
	void buildLinks(String id, String vserverId, String volumeId) {

		WebMvcLinkBuilder linkBuilder = linkTo(NetappController.class);
		linkBuilder = linkBuilder.slash(id);

		if (vserverId != null) {
			linkBuilder = linkBuilder.slash(VSERVER).slash(vserverId);
			Link vserverLink = linkBuilder.withRel("related");
			setVserver(vserverLink);
		}
		
		if (volumeId != null) {
			linkBuilder = linkBuilder.slash(VOLUME).slash(volumeId);
			Link volumeLink = linkBuilder.withRel("related");
			setVolume(volumeLink);
		}
		
		WebMvcLinkBuilder fileLinkBuilder = linkBuilder.slash(CIFS_SHARE);
		Link self = fileLinkBuilder.withSelfRel();
		Link up = linkBuilder.withRel("up");
		Link netappLink = linkTo(NetappController.class).slash(id).withRel("related");
		// Create uses the collection URL itself with rel create, so it always has the same URL as
		// self.
		Link createLink = linkBuilder.slash(CIFS_SHARE).withRel("create");
		
		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setCreate(createLink);
	}
}
