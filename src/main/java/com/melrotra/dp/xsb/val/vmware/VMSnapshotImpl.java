/*
 * Mutable holder for a snapshot's name, creation time, id and comment, filled through the setters
 * and read through the VMSnapshot getters.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMSnapshot;

/**
 * 
 * This class is responsible for providing an implementation of the VMSnapshot interface api.
 *
 */

public class VMSnapshotImpl implements VMSnapshot {

	private String name;
	/**
	 * Returned exactly as set, with no conversion or time zone handling.
	 */
	private long createUTC;
	/**
	 * Stays 0 until setSnapshotID is called.
	 */
	private long snapshotID;
	private String comment;
		
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public long getCreateUTC() {
		return this.createUTC;
	}

	@Override
	public long getSnapshotID() {
		return this.snapshotID;
	}

	@Override
	public String getComment() {
		return this.comment;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setCreateUTC(long createUTC) {
		this.createUTC = createUTC;
	}

	public void setSnapshotID(long snapshotID) {
		this.snapshotID = snapshotID;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

}
