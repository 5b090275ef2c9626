package com.melrotra.dp.xsb.serviceprovider.common.storage;

public interface StorageLun {

	String getName();

	/** The LUN's NAA id, as the hosts that see it name the disk. */
	String getNaaId();

	StorageVolume getVolume();

	/** Unmaps the LUN from the host of that name. */
	void unmap(String hostName);
}
