/*
 * Mutable holder for a LUN partition's device name and partition number; callers fill it through
 * the setters before reading it as a VMLunPartition.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMLunPartition;

public class VMLunPartitionImpl implements VMLunPartition {
	
	private String deviceName;
	private int partitionNumber;

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public int getPartitionNumber() {
		return partitionNumber;
	}

	public void setPartitionNumber(int partitionNumber) {
		this.partitionNumber = partitionNumber;
	}

}
