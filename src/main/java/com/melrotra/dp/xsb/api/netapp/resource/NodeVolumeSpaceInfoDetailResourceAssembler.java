/*
 * Builds the space-information resource for a volume, either fetching the data through NetappQuery
 * or taking it from the caller. It then sets the volume id as uuid and attaches the space links.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeSpaceInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeSpaceInfoDetailResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;

	/**
	 * vserverId only narrows the lookup; the resulting links are built from netappId and volumeId
	 * alone.
	 */
	public NodeVolumeSpaceInfoDetailResource toResourceFromVolume(String netappId, String vserverId, String volumeId) {
		return toResource(netappId, netappQuery.getVolumeSpaceInfo(netappId, vserverId, volumeId), volumeId);
	}

	public NodeVolumeSpaceInfoDetailResource toResource(String netappId, NetappVolumeSpaceInfo spaceInfo, String volumeId) {
		NodeVolumeSpaceInfoDetailResource resource = new NodeVolumeSpaceInfoDetailResource(spaceInfo);
		resource.setUuid(volumeId);
		
		NodeVolumeSpaceInfoDetailResourceLinks links = new NodeVolumeSpaceInfoDetailResourceLinks();
		links.buildLinks(netappId, volumeId);
		resource.setLinks(links);

		return resource;
	}
}
