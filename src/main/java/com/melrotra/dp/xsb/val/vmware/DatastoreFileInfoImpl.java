package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.DatastoreFileInfo;

/**
 * A file found on a datastore: the folder it is in, its name, size, modification time (ms) and the
 * type it was searched as.
 */
public class DatastoreFileInfoImpl implements DatastoreFileInfo {

	private final String path;
	private final String name;
	private final long size;
	private final long modifiedTime;
	private final String type;

	public DatastoreFileInfoImpl(String path, String name, long size, long modifiedTime, String type) {
		this.path = path;
		this.name = name;
		this.size = size;
		this.modifiedTime = modifiedTime;
		this.type = type;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public long getModifiedTime() {
		return modifiedTime;
	}
}
