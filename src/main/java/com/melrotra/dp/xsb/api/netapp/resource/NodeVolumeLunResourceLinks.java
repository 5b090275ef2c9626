/*
 * Builds the links for a single LUN, all rooted at NetappController's base path under
 * {id}/volume/{volumeId}/lun. NodeVolumeLunDetailResourceAssembler calls the package-private
 * buildLinks with the URL-encoded LUN key. Self, up, create and delete are stored through the
 * BaseResourceLinks setters; the NetApp, volume and remaining action links are kept in this
 * class's fields. Every getter returns null until buildLinks has run.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeLunResourceLinks extends BaseResourceLinks
{
	private Link netapp;
	
	/**
	 * volume, update, clone, map and unmap are filled only by buildLinks; the action links carry
	 * rel action and a title naming the operation.
	 */
	private Link volume;
	private Link update;
	private Link clone;
	private Link map;
	private Link unmap;
	
	private final static String CREATE = "create";
	private final static String UPDATE = "update";
	private final static String DELETE = "delete";
	private final static String CLONE = "clone";
	private final static String MAP = "map";
	private final static String UNMAP = "unmap";
	private final static String VOLUME = "volume";
	private final static String LUN = "lun";
	
	public NodeVolumeLunResourceLinks()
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

	public Link getVolume()
	{
		return volume;
	}

	public void setVolume(Link volume)
	{
		this.volume = volume;
	}

	public Link getUpdate()
	{
		return update;
	}

	public void setUpdate(Link update)
	{
		this.update = update;
	}

	public Link getClone()
	{
		return clone;
	}

	public void setClone(Link clone)
	{
		this.clone = clone;
	}

	public Link getMap()
	{
		return map;
	}

	public void setMap(Link map)
	{
		this.map = map;
	}

	public Link getUnmap()
	{
		return unmap;
	}

	public void setUnmap(Link unmap)
	{
		this.unmap = unmap;
	}

	void buildLinks(String id, String volumeId, String lunName)
	{
		// Each slash call yields a new builder, so controllerLink serves as a common prefix for
		// every link below without picking up earlier segments.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		
		// Link: self
		// {id}/volume/{volumeId}/lun/{lunName}
		Link self = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunName).withSelfRel();
		
		// Link: up
		// {id}/volume/{volumeId}/lun
		Link up = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).withRel("up");
		
		// Link: Netapp
		// {id}
		Link netapp = controllerLink.slash(id).withRel("related");
		
		// Link: Volume
		// {id}/volume/{volumeId}
		Link volumelLink = controllerLink.slash(id).slash(VOLUME).slash(volumeId).withRel("related");
		
		// CREATE
		Link create = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).withRel("action");
		// Link is immutable and withTitle returns a new instance, so the result must be
		// reassigned; create points at the LUN collection, not at this LUN.
		create = create.withTitle(CREATE);
		
		// UPDATE
		Link update = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunName).withRel("action");
		update = update.withTitle(UPDATE);
		
		// DELETE
		Link delete = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunName).withRel("action");
		delete = delete.withTitle(DELETE);
		
		// Clone
		Link clone = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunName + "?action=" + CLONE).withRel("action");
		clone = clone.withTitle(CLONE);
		
		// Map
		Link map = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunName + "?action=" + MAP).withRel("action");
		map = map.withTitle(MAP);
		
		// UnMap
		Link unmap = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunName + "?action=" + UNMAP).withRel("action");
		unmap = unmap.withTitle(UNMAP);
		
		// self, up, create and delete go to the base class, the rest to this class's own fields.
		super.setSelf(self);
		super.setUp(up);
		
		setNetapp(netapp);
		setVolume(volumelLink);
		
		super.setCreate(create);
		setUpdate(update);
		super.setDelete(delete);
		
		setClone(clone);
		setMap(map);
		setUnmap(unmap);
	}
}
