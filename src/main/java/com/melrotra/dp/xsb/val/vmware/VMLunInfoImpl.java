/*
 * Holds a LUN's vendor name and transport type, both fixed at construction and returned unchanged
 * by the VMLunInfo getters.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMLunInfo;

public class VMLunInfoImpl implements VMLunInfo {
	
	private String vendorName;
	private String transportType;

	public VMLunInfoImpl(String vendorName, String transportType) {
		this.transportType = transportType;
		this.vendorName = vendorName;
	}

	@Override
	public String getVendorName() {
		return vendorName;
	}

	@Override
	public String getTransportType() {
		return transportType;
	}
}
