package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;

/**
 * An NFS export to create or change, and the volume it is made on.
 */
public class NetappNfsExportCreateParams extends NetappNfsExport {

	private String volume;

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
}
