/*
 * Turns SnapMirror connection info into API resources with per-connection links. One toResource
 * wraps given info, the other fetches it by name first, and setResource stores the info through
 * NetappQuery before wrapping.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapmirrorConnectionResourceAssembler {
	
	@Autowired
	private NetappQuery netappQuery;

	
	/**
	 * Links are keyed on connection.getName(), so connection must be non-null here.
	 */
	public NodeSnapmirrorConnectionResource toResource(String netappId, NetappSnapmirrorConnectionInfo connection) {
		

		NodeSnapmirrorConnectionResource resource = new NodeSnapmirrorConnectionResource(connection);
		NodeSnapmirrorConnectionResourceLinks links = new NodeSnapmirrorConnectionResourceLinks();
		links.buildLinks(netappId, connection.getName());
		resource.setLinks(links);
		return resource;
	}
	
	public NodeSnapmirrorConnectionResource toResource(String netappId, String name) {
		NetappSnapmirrorConnectionInfo connection = netappQuery.getSnapmirrorConnection(netappId, name);
		return toResource(netappId, connection);
	}
	
	/**
	 * Wraps the connection that setSnapmirrorConnection returns rather than the argument, so the
	 * response reflects what NetappQuery gives back.
	 */
	public NodeSnapmirrorConnectionResource setResource(String netappId, NetappSnapmirrorConnectionInfo connectionInfo) {
				
		NetappSnapmirrorConnectionInfo connection = netappQuery.setSnapmirrorConnection(netappId, connectionInfo);
		return toResource(netappId, connection);
	}
	

}
