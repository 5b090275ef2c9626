/*
 * Builds the links for one NFS export, picking one of three URL shapes by how it was reached:
 * {id}/volume/{volume}/nfsexport, {id}/vserver/{vserver}/nfsexport or {id}/nfsexport.
 * NodeVolumeNfsExportDetailResourceAssembler calls it with the already encoded export key. Self,
 * up and the NetApp link are always set. The volume link is set only on the volume path and the
 * vserver link only on the vserver path, so the other stays null.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeNfsExportResourceLinks extends BaseResourceLinks
{
	private static final String VOLUME = "volume";
	private static final String NFSEXPORT = "nfsexport";
	
	private Link netapp;
	private Link vserver;
	private Link volume;
	
	public NodeVolumeNfsExportResourceLinks()
	{
		
	}

	public Link getNetapp()
	{
		return netapp;
	}

	public void setNetapp(Link netapp)
	{
		this.netapp = netapp;
	}

	public Link getVserver()
	{
		return vserver;
	}

	public void setVserver(Link vserver)
	{
		this.vserver = vserver;
	}

	public Link getVolume()
	{
		return volume;
	}

	public void setVolume(Link volume)
	{
		this.volume = volume;
	}

	void buildLinks(String id, String volOrVserver, boolean fromVolume, String nfsexportName)
	{
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		
		// cb holds the prefix shared by self, up and the related link of the chosen branch; each
		// slash yields a new builder, so cb itself is never extended.
		WebMvcLinkBuilder cb = null;
		
		Link self = null;
		Link up = null;
		
		if(fromVolume)
		{
			// Link: self
			// {id}/volume/{volume}/nfsexport/{nfsexportName}
			cb = controllerLink.slash(id).slash(VOLUME).slash(volOrVserver);
			self = cb.slash(NFSEXPORT).slash(nfsexportName).withSelfRel();
			
			// Link: up
			// {id}/volume/{volume}/nfsexport
			up = cb.slash(NFSEXPORT).withRel("up");
			
			Link volume = cb.withRel("related");
			setVolume(volume);
		}
		else
		{
			cb = controllerLink.slash(id);
			
			if(volOrVserver != null)
			{
				// Link: self
				// {id}/vserver/{vserver}/nfsexport/{nfsexportName}
				self = cb.slash("vserver").slash(volOrVserver).slash(NFSEXPORT).slash(nfsexportName).withSelfRel();
				
				// Link: up
				// {id}/vserver/{vserver}/nfsexport
				up = cb.slash("vserver").slash(volOrVserver).slash(NFSEXPORT).withRel("up");
			}
			else
			{
				// Link: self
				// {id}/nfsexport/{nfsexportName}
				self = cb.slash(NFSEXPORT).slash(nfsexportName).withSelfRel();
				
				// Link: up
				// {id}/nfsexport
				up = cb.slash(NFSEXPORT).withRel("up");
			}
			
			// Repeats the null test from the self and up choice; with null there is no vserver to
			// link, and vserver stays null.
			if(volOrVserver != null)
			{
				// Link: Vserver
				// {id}/vserver/{volOrVserver}
				Link vserver = cb.slash("vserver").slash(volOrVserver).withRel("related");
				setVserver(vserver);
			}
		}
		
		// Link: Netapp
		// {id}
		Link netapp = controllerLink.slash(id).withRel("related");
		
		// self and up go to the base class, which is why they are chosen in every branch above.
		super.setSelf(self);
		super.setUp(up);
		setNetapp(netapp);
	}
}
