/*
 * Plain holder for one disk's backing details, filled by VMDiskImpl.getDiskInfo through the
 * setters. Any field that does not apply to the disk's backing type stays null.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMDiskInfo;

public class VMDiskInfoImpl implements VMDiskInfo {
	private String backingFileName;
	private String compatibilityMode;
	private String lunUUID;
	private String deviceName;
	private String deviceMode;
	private String dataStoreName;

	@Override
	public String getBackingFileName() {
		return backingFileName;
	}

	public void setBackingFileName(String backingFileName) {
		this.backingFileName = backingFileName;
	}

	@Override
	public String getCompatibilityMode() {
		return compatibilityMode;
	}

	public void setCompatibilityMode(String compatibilityMode) {
		this.compatibilityMode = compatibilityMode;
	}

	@Override
	public String getLunUUID() {
		return lunUUID;
	}

	public void setLunUUID(String lunUUID) {
		this.lunUUID = lunUUID;
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public String getDeviceMode() {
		return deviceMode;
	}

	public void setDeviceMode(String deviceMode) {
		this.deviceMode = deviceMode;
	}

	@Override
	public String getDataStoreName() {
		return dataStoreName;
	}

	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}
}
