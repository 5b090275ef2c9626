package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a file interface (an address NFS clients mount over).
 */
public class EMCVNXFileInterface extends DTOProviderBase {

	private String ipAddress;

	public String getIpAddress() {
		return ipAddress;
	}
}
