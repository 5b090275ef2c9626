package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A network interface of a storage server.
 */
public interface StorageNetInterface {

	String getIpAddress();

	boolean isIscsi();
}
