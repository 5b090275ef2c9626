package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a remote system the system replicates to.
 */
public class EMCVNXRemoteSystem {

	private String remoteSystemId;
	private String serialNumber;

	public String getRemoteSystemId() {
		return remoteSystemId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
