/*
 * Declares lookup of the local and remote VCenter, plus adding one and finding one by an
 * identifier string.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

public interface VCenterRepository {
	public VCenter getLocalVCenter();
	public VCenter getRemoteVCenter();
	public void addVCenter(VCenter vCenter);
	public VCenter getVCenter(String sbVCenterId);
}
