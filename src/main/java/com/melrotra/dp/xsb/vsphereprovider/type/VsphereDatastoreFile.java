/*
 * Holds one virtual disk file found by a datastore search. name is the file's path, path is the
 * folder it sits in, and modifiedTime is milliseconds since the epoch, which reads 0 when never
 * set.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereDatastoreFile extends VsphereObject {
	private long modifiedTime;
	private String owner;
	private String path;
	private Long size;

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}
}
