/*
 * Holds the inputs and results of resignaturing one VMFS volume: the device path, the old and new
 * UUIDs, the new name and the related datastore. Fields are plain getter and setter pairs with no
 * checks, so any of them may be null. Unlike its siblings here, it does not extend
 * DTOProviderBase.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

public class VsphereResignatureVmfs {
	
	private String devicePath;
	/**
	 * The old and new UUIDs are kept separately, so both identities stay available after the
	 * change.
	 */
	private String oldUuid;
	private String newUuid;
	private String newName;
	private VsphereDatastore datastore;
	
	public String getDevicePath() {
		return devicePath;
	}
	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}
	public String getOldUuid() {
		return oldUuid;
	}
	public void setOldUuid(String oldUuid) {
		this.oldUuid = oldUuid;
	}
	public String getNewUuid() {
		return newUuid;
	}
	public void setNewUuid(String newUuid) {
		this.newUuid = newUuid;
	}
	public String getNewName() {
		return newName;
	}
	public void setNewName(String newName) {
		this.newName = newName;
	}
	public VsphereDatastore getDatastore() {
		return datastore;
	}
	public void setDatastore(VsphereDatastore datastore) {
		this.datastore = datastore;
	}
}
