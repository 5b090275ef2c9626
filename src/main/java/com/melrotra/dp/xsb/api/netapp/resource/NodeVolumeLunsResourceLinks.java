/*
 * Builds the links for the LUN collection of one volume: self points at
 * {id}/volume/{volumeId}/lun, up at the volume, and two related links at the NetApp system and the
 * volume. NodeVolumeLunsResourceAssembler calls the package-private buildLinks, and netapp and
 * volume stay null until it runs.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeLunsResourceLinks extends BaseResourceLinks
{
	private Link netapp;
	private Link volume;
	
	private final static String VOLUME = "volume";
	private final static String LUN = "lun";
	
	public NodeVolumeLunsResourceLinks()
	{
		super();
	}
		
	public Link getNetapp()
	{
		return netapp;
	}

	public void setNetapp(Link netapp)
	{
		this.netapp = netapp;
	}

	public void setVolume(Link volume)
	{
		this.volume = volume;
	}

	public Link getVolume()
	{
		return volume;
	}

	void buildLinks(String id, String volumeId)
	{
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		
		// Link: self
		// {id}/volume/{volumeId}/lun
		Link self = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).withSelfRel();
		
		// Link: up
		// {id}/volume/{volumeId}
		Link up = controllerLink.slash(id).slash(VOLUME).slash(volumeId).withRel("up");
		
		// Link: Netapp
		// {id}
		Link netapp = controllerLink.slash(id).withRel("related");
		
		// Link: Volume
		// {id}/volume/{volumeId}
		Link volumelLink = controllerLink.slash(id).slash(VOLUME).slash(volumeId).withRel("related");
		
		// up and the volume link share the href {id}/volume/{volumeId} and differ only in rel;
		// self and up go to the base class setters.
		super.setSelf(self);
		super.setUp(up);
		
		setNetapp(netapp);
		setVolume(volumelLink);
	}
}
