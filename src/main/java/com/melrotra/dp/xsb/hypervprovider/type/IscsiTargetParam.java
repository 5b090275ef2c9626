package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * An iSCSI target portal to add or remove.
 */
public class IscsiTargetParam {

	private String targetPortalAddress;

	public String getTargetPortalAddress() {
		return targetPortalAddress;
	}

	public void setTargetPortalAddress(String targetPortalAddress) {
		this.targetPortalAddress = targetPortalAddress;
	}
}
