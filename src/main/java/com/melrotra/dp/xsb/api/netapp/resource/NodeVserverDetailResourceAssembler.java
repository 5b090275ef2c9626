/*
 * Builds a NodeVserverDetailResource in one of three modes: live, catalog or catalog version.
 * getDetailResource copies the vserver's fields and chooses the id. One of two toResource
 * overloads then builds NodeVserverResourceLinks, either from netappId strings or from
 * caller-supplied WebMvcLinkBuilder bases. The two boolean flags pick which link builder runs. The
 * shorthand methods fix those flags, with null requestParams in live mode.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeVserverDetailResourceAssembler
{
	
	private static final String RUNNING = "running";

	@Autowired
	private NetappQuery netappQuery;
	@Autowired
	private NetappRegistar netappRegistar;
	@Autowired
	private NetappRbac rbac;
	
	/**
	 * Protection time and session id are set only when present. With catalogVersion the id joins
	 * the uuid and the session id: uuid abc and session 7 give vserver.abc.7, and a null session
	 * id appears as the text null. The RBAC path comes from NetappRbac.
	 */
	private NodeVserverDetailResource getDetailResource(String netappId, NetappVserver vserver, boolean catalogVersion)
	{
		NodeVserverDetailResource resource = new NodeVserverDetailResource(vserver);
		resource.setName(vserver.getName());
		resource.setState(vserver.getState());
		resource.setVserverType(vserver.getVserverType());
		resource.setAllowedProtocols(vserver.getAllowedProtocols());
		resource.setNetappId(netappId);
		if (vserver.getProtectionInfo() != null && vserver.getProtectionInfo().getProtectionTime() != null)
		{
			resource.setProtectionTime(vserver.getProtectionInfo().getProtectionTime().toString());
		}
		if (vserver.getSessionId()!= null)
		{
			resource.setSessionId(vserver.getSessionId().toString());
		}
		if (catalogVersion) resource.setId("vserver." + vserver.getUuid() + "." + vserver.getSessionId());
		else resource.setId(vserver.getUuid());
		resource.setRbacPath(rbac.getRbacPath(netappId, vserver));
		return resource;
	}
	
	/**
	 * Fetches the vserver through NetappQuery and renders it in live mode.
	 */
	public NodeVserverDetailResource toResource(String netappId, String vserverId)
	{
		NetappVserver vserver = netappQuery.getVserverById(netappId, vserverId);
		return toResource(netappId, vserver);
	}

	public NodeVserverDetailResource toResource(String netappId, NetappVserver vserver)
	{
		return toResource(netappId, vserver, null, false, false);
	}

	public NodeVserverDetailResource toResource(String netappId, WebMvcLinkBuilder netappIdLink,
			WebMvcLinkBuilder vserverLink, NetappVserver vserver)
	{
		return toResource(netappId, netappIdLink, vserverLink, vserver, null, false, false);
	}

	public NodeVserverDetailResource toCatalogResource(String netappId, NetappVserver vserver, String requestParams)
	{
		return toResource(netappId, vserver, requestParams, true, false);
	}

	public NodeVserverDetailResource toCatalogResource(String netappId, WebMvcLinkBuilder netappIdLink,
			WebMvcLinkBuilder vserverLink, NetappVserver vserver, String requestParams)
	{
		return toResource(netappId, netappIdLink, vserverLink, vserver, requestParams, true, false);
	}

	public NodeVserverDetailResource toCatalogVersionResource(String netappId, NetappVserver vserver,
			String requestParams)
	{
		return toResource(netappId, vserver, requestParams, true, true);
	}

	public NodeVserverDetailResource toCatalogVersionResource(String netappId, WebMvcLinkBuilder netappIdLink,
			WebMvcLinkBuilder vserverLink, NetappVserver vserver, String requestParams)
	{
		return toResource(netappId, netappIdLink, vserverLink, vserver, requestParams, true, true);
	}

	/**
	 * useCatalogVersion alone decides the id format built by getDetailResource, even when
	 * useCatalog is false. The links, by contrast, follow useCatalog first.
	 */
	public NodeVserverDetailResource toResource(String netappId, WebMvcLinkBuilder netappIdLink,
			WebMvcLinkBuilder vserverLink, NetappVserver vserver, String requestParams, boolean useCatalog,
			boolean useCatalogVersion)
	{
		NodeVserverDetailResource resource = getDetailResource(netappId, vserver, useCatalogVersion);
		// A null state counts as online. Otherwise the state must equal running ignoring case, so
		// Running is online and stopped is not. Only the live link builder uses this flag.
		boolean isVserverOnline = true;
		if ((vserver.getState() != null) && (!RUNNING.equals(vserver.getState().toLowerCase())))
		{
			isVserverOnline = false;
		}

		NodeVserverResourceLinks links = new NodeVserverResourceLinks();
		if (useCatalog)
		{
			if (useCatalogVersion)
			{
				// The recovery point is null when protection info is absent. The id passed on is
				// the catalog-version id built above.
				String recoverypointId = vserver.getProtectionInfo() != null ? vserver.getProtectionInfo()
						.getRecoveryPoint() : null;
				links.buildCatalogVersionLinks(netappIdLink, vserverLink, vserver.getUuid(), resource.getId(),
						recoverypointId, requestParams);

			} else
			{
				links.buildCatalogLinks(netappIdLink, vserverLink, vserver.getUuid(), requestParams);
			}
		} else
		{
			links.buildLinks(netappIdLink, vserverLink, vserver.getUuid(), isVserverOnline);
		}
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * Same logic as the overload above, except that the link builders derive their URIs from
	 * netappId instead of prebuilt link bases.
	 */
	public NodeVserverDetailResource toResource(String netappId, NetappVserver vserver, String requestParams,
			boolean useCatalog, boolean useCatalogVersion)
	{
		NodeVserverDetailResource resource = getDetailResource(netappId, vserver, useCatalogVersion);
		boolean isVserverOnline = true;
		if ((vserver.getState() != null) && (!RUNNING.equals(vserver.getState().toLowerCase())))
		{
			isVserverOnline = false;
		}

		NodeVserverResourceLinks links = new NodeVserverResourceLinks();
		if (useCatalog)
		{
			if (useCatalogVersion)
			{
				String recoverypointId = vserver.getProtectionInfo() != null ? vserver.getProtectionInfo()
						.getRecoveryPoint() : null;
				links.buildCatalogVersionLinks(netappId, vserver.getUuid(), resource.getId(), recoverypointId,
						requestParams);

			} else
			{
				links.buildCatalogLinks(netappId, vserver.getUuid(), requestParams);
			}
		} else
		{
			links.buildLinks(netappId, vserver.getUuid(), isVserverOnline);
		}
		resource.setLinks(links);

		return resource;
	}

}
