package com.melrotra.dp.xsb.serviceprovider.common.storage;

public interface StoragePool {

	String getId();

	String getName();

	/** Free space in bytes. */
	double getFreeSpace();
}
