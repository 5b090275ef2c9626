/*
 * Read-only view of one datastore: its capacity figures, health status, location and storage host,
 * the guests placed on it, a file listing by path, and the LUN partitions that back it.
 */
package com.melrotra.dp.xsb.val;

public interface VMDatastore {

	/**
	 * File kind labels are plain strings with spaces in some values, so compare them with equals
	 * rather than ==.
	 */
	public static final String TYPE_FOLDER = "FOLDER";
	public static final String TYPE_ISO_IMAGE = "ISO IMAGE";
	public static final String TYPE_FLOPPY_IMAGE = "FLOPPY IMAGE";
	public static final String TYPE_VM_CONFIG = "VM CONFIG";
	public static final String TYPE_VM_LOG = "VM LOG";
	public static final String TYPE_VM_DISK = "VM DISK";
	public static final String TYPE_VM_SNAPSHOT = "VM SNAPSHOT";
	public static final String TYPE_VM_NVRAM = "VM NVRAM";
	public static final String TYPE_FILE = "FILE";

	/**
	 * Health of the datastore, with an explicit unknown value for when status cannot be told.
	 */
	public static enum VMDatastoreStatus {
		STATUS_UNKNOWN,
		STATUS_GOOD,
		STATUS_BAD,
		STATUS_POTENTIAL_PROBLEM
	};

	public VMGuest[] getVMList();

	public DatastoreFileInfo[] listFiles(String path);

	public String getName();

	public String getType();

	public String getUUID();

	public long getFreeSpace();

	public long getCapacity();

	public VMDatastoreStatus getStatus();

	public String getUrl();

	/**
	 * Unlike the other space figures this is a boxed Long, so a caller must allow for null before
	 * unboxing.
	 */
	public Long getUncommitted();

	public long getMaxFileSize();

	public String getStorageHost();

	public String getStoragePath();

	public long getLastUpdated();

	public long getProvisionedSpace();

	public VMLunPartition[] getDataStoreLuns();
}
