/*
 * One guest disk: its sizes, type, modification time and backing details.
 */
package com.melrotra.dp.xsb.val;

public interface VMDisk {

	public String getName();

	public long getSize();

	public long getProvisionedSize();

	public String getType();

	public long getModifiedTime();

	public VMDiskInfo getDiskInfo();
}
