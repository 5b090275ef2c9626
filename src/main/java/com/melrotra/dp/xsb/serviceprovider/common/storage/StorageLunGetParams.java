package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * Options for listing a storage server's LUNs: whether each LUN comes with its volume.
 */
public class StorageLunGetParams {

	private boolean withVolumes;

	public void setWithVolumes(boolean withVolumes) {
		this.withVolumes = withVolumes;
	}

	public boolean isWithVolumes() {
		return withVolumes;
	}
}
