/*
 * Exposes one volume's space information, together with the volume's uuid and its links, as a
 * response body.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeSpaceInfo;

public class NodeVolumeSpaceInfoDetailResource extends BaseResourceSupport {
	@JsonUnwrapped
	private NetappVolumeSpaceInfo spaceInfo;
	/**
	 * The assembler sets this to the volume id; it stays null until setUuid runs.
	 */
	private String uuid;

	public NodeVolumeSpaceInfoDetailResource(NetappVolumeSpaceInfo spaceInfo) {
		this.spaceInfo = spaceInfo;
	}

	public NetappVolumeSpaceInfo getSpaceInfo() {
		return spaceInfo;
	}

	public void setSpaceInfo(NetappVolumeSpaceInfo spaceInfo) {
		this.spaceInfo = spaceInfo;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
