/*
 * Holds one LUN's fields as a mutable bean filled through setters, with no checks on the values.
 * The same object serves as both the LUN and its LUN info, because getLunInfo returns itself, so a
 * setter call changes what both views report.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMLun;
import com.melrotra.dp.xsb.val.VMLunInfo;

/**
 * One SCSI LUN a host sees, as read from its storage system; it is its own LUN info (vendor and
 * transport).
 */
public class VMLunImpl implements VMLun, VMLunInfo {

	private String name;
	private int number;
	private String uuid;
	private String type;
	private long size;
	/**
	 * Starts as TRANSPORT_UNKNOWN, so a LUN whose transport is never set reports that value rather
	 * than null.
	 */
	private String transportType = TRANSPORT_UNKNOWN;
	private String canonicalName;
	private String vendor;
	private String deviceName;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	@Override
	public VMLunInfo getLunInfo() {
		// Returns this object, not a copy, so later setter calls show through the returned info.
		return this;
	}

	@Override
	public String getVendorName() {
		// Reads the same vendor field as getVendor, and setVendor is the one setter for both.
		return vendor;
	}

	@Override
	public String getCanonicalName() {
		return canonicalName;
	}

	public void setCanonicalName(String canonicalName) {
		this.canonicalName = canonicalName;
	}

	@Override
	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
