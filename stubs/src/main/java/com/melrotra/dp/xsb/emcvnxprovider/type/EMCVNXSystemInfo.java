package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: the system itself.
 */
public class EMCVNXSystemInfo extends DTOProviderBase {

	private String serialNumber;

	public String getSerialNumber() {
		return serialNumber;
	}
}
