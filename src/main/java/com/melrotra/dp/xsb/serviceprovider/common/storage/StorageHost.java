package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A host as a storage server knows it (its initiators): LUNs are mapped to it.
 */
public interface StorageHost {

	/** Maps the LUN to the host, under the LUN id given or one the server chooses (null). */
	void mapLun(StorageLun lun, String lunId);

	String getName();

	String getKey();

	String getStorageServerKey();

	boolean isServerGroup(String serverGroupKey);

	String getId();

	/** The keys of the server groups (vservers) the host is defined in. */
	java.util.Set<String> getServerGroupKeys();

	/** Whether the host's initiators are Fibre Channel ones. */
	boolean isFc();

	/** Whether the host's initiators are iSCSI ones. */
	boolean isIcsi();

	com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogHost getCatalogObject();
}
