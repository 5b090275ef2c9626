/*
 * Holds one file system's name, an encoded form of that name, its mount point, and its total and
 * free space in bytes, as a mutable bean read and written only through plain accessors.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.domain;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnore;

public class FileSystem {
	
	/**
	 * The byte counts are longs, so sizes above 2 GiB fit; nothing here keeps free space within
	 * total.
	 */
	private long totalSpaceInBytes;
	private long freeSpaceInBytes;
	private String name;
	/**
	 * The ECJsonIgnore annotation is on this field only; name and the other fields do not carry
	 * it.
	 */
	@ECJsonIgnore
	private String encodedName;
	private String mountPoint;

	public String getMountPoint() {
		return mountPoint;
	}

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public long getTotalSpaceInBytes() {
		return totalSpaceInBytes;
	}

	public void setTotalSpaceInBytes(long totalSpaceInBytes) {
		this.totalSpaceInBytes = totalSpaceInBytes;
	}

	public long getFreeSpaceInBytes() {
		return freeSpaceInBytes;
	}

	public void setFreeSpaceInBytes(long freeSpaceInBytes) {
		this.freeSpaceInBytes = freeSpaceInBytes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEncodedName() {
		return encodedName;
	}

	public void setEncodedName(String encodedName) {
		this.encodedName = encodedName;
	}


}
