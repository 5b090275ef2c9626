package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a storage pool and its free size.
 */
public class EMCVNXPool extends DTOProviderBase {

	private String poolId;
	private Long sizeFree;

	public String getPoolId() {
		return poolId;
	}

	public Long getSizeFree() {
		return sizeFree;
	}
}
