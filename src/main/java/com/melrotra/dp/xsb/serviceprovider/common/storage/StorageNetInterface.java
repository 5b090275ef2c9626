package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A network interface of a storage server.
 */
public interface StorageNetInterface {

	String getIpAddress();

	/** The key of the server group (a vserver) the interface serves. */
	String getServerGroupKey();

	boolean isNfs();

	boolean isCifs();

	boolean isIscsi();

	boolean isFc();

	/** Whether the interface belongs to a clustered system (it may move between its nodes). */
	boolean isClustered();
}
