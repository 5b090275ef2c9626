/*
 * Builds the self, up and related links for a list of NFS exports. All three start from the
 * NetappController path followed by the netapp id.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Links for an NFS export list under a volume ({id}/volume/{volume}/nfsexport), a vserver
 * ({id}/vserver/{vserver}/nfsexport) or the netapp ({id}/nfsexport).
 */
public class NodeVolumeNfsExportsResourceLinks extends BaseResourceLinks
{
	private static final String VOLUME = "volume";
	private static final String VSERVER = "vserver";
	private static final String NFSEXPORT = "nfsexport";

	private Link netapp;

	public Link getNetapp()
	{
		return netapp;
	}

	public void setNetapp(Link netapp)
	{
		this.netapp = netapp;
	}

	/**
	 * fromVolume wins over a non-null volOrVserver. With fromVolume false and volOrVserver null,
	 * the parent is the netapp itself, so up and related point at the same path.
	 */
	public void buildLinks(String id, String volOrVserver, boolean fromVolume)
	{
		WebMvcLinkBuilder cb = WebMvcLinkBuilder.linkTo(NetappController.class).slash(id);
		WebMvcLinkBuilder parent = cb;
		if (fromVolume)
		{
			// For example, id 7 and volume v1 give self .../7/volume/v1/nfsexport and up
			// .../7/volume/v1.
			parent = cb.slash(VOLUME).slash(volOrVserver);
		}
		else if (volOrVserver != null)
		{
			parent = cb.slash(VSERVER).slash(volOrVserver);
		}
		setSelf(parent.slash(NFSEXPORT).withSelfRel());
		setUp(parent.withRel("up"));
		setNetapp(cb.withRel("related"));
	}
}
