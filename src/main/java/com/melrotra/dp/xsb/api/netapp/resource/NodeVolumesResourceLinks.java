/*
 * Holds the HATEOAS links for a volume collection: netapp and vserver related links on top of the
 * inherited self, up and create setters. The assembler calls buildLinks for live listings and
 * buildCatalogLinks for catalog listings. Both start from the NetappController base URI and set
 * the vserver link only when a vserverId is given.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumesResourceLinks extends BaseResourceLinks
{
	private Link netapp;
	private Link vserver;
	private static final String VSERVER = "vserver";
	private static final String VOLUME = "volume";
	
	/**
	 * @return the netapp
	 */
	public Link getNetapp()
	{
		return netapp;
	}

	/**
	 * @param netapp the netapp to set
	 */
	public void setNetapp(Link netapp)
	{
		this.netapp = netapp;
	}
	
	/**
	 * @return the vserver
	 */
	public Link getVserver()
	{
		return vserver;
	}

	/**
	 * @param vserver the vserver to set
	 */
	public void setVserver(Link vserver)
	{
		this.vserver = vserver;
	}

	/**
	 * Example: netappId n1 and vserverId v1 give self <base>/n1/vserver/v1/volume and up
	 * <base>/n1/vserver/v1. With a null vserverId, self is <base>/n1/volume and up is <base>/n1.
	 * The create link always targets <base>/n1/volume, even for a vserver listing.
	 */
	void buildLinks(String netappId, String vserverId)
	{
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		Link selflink = vserverId != null ? controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(VOLUME).withSelfRel() : controllerLink.slash(netappId).slash(VOLUME).withSelfRel();
		Link upLink = vserverId != null ? controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).withRel("up") : controllerLink.slash(netappId).withRel("up");
		Link netappLink = controllerLink.slash(netappId).withRel("related");
		Link createLink = controllerLink.slash(netappId).slash(VOLUME).withRel("create");
		
		setSelf(selflink);
		setUp(upLink);
		setNetapp(netappLink);
		setCreate(createLink);
		// With no vserverId the vserver field is left unchanged, which is null on a fresh
		// instance.
		if (vserverId != null)
		{
			Link vserverLink = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).withRel("related");
			setVserver(vserverLink);
		}
	}
	
	/**
	 * Uses the same link shapes as buildLinks, but appends requestParams as a final slash segment
	 * on every link and sets no create link.
	 */
	void buildCatalogLinks(String netappId, String vserverId, String requestParams)
	{
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		Link selflink = vserverId != null ? controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(VOLUME).slash(requestParams).withSelfRel() : controllerLink.slash(netappId).slash(VOLUME).slash(requestParams).withSelfRel();
		Link upLink = vserverId != null ? controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(requestParams).withRel("up") : controllerLink.slash(netappId).slash(requestParams).withRel("up");
		Link netappLink = controllerLink.slash(netappId).slash(requestParams).withRel("related");
		
		setSelf(selflink);
		setUp(upLink);
		setNetapp(netappLink);
		if (vserverId != null)
		{
			Link vserverLink = controllerLink.slash(netappId).slash(VSERVER).slash(vserverId).slash(requestParams).withRel("related");
			setVserver(vserverLink);
		}
	}
	
}
