/*
 * Backing details of a guest disk: its file, LUN, device, mode and datastore name.
 */
package com.melrotra.dp.xsb.val;

public interface VMDiskInfo {

	public String getBackingFileName();

	public String getCompatibilityMode();

	public String getLunUUID();

	public String getDeviceName();

	public String getDeviceMode();

	public String getDataStoreName();

}
