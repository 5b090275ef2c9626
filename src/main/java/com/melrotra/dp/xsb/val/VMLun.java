/*
 * Read-only view of one storage LUN: its identity, number, size, vendor and transport, with
 * further detail through VMLunInfo.
 */
package com.melrotra.dp.xsb.val;

public interface VMLun {

	/**
	 * Transport labels are plain strings with spaces and mixed case, so compare them exactly with
	 * equals.
	 */
	public static final String TRANSPORT_UNKNOWN ="Unknown";
	public static final String TRANSPORT_BLOCK_ADAPTER ="Block Adapter";
	public static final String TRANSPORT_ISCSI ="iSCSI";
	public static final String TRANSPORT_FIBER_CHANNEL ="Fiber Channel";
	public static final String TRANSPORT_PARALLEL_SCSI ="Parallel SCSI";

	public String getName();

	public int getNumber();

	public String getUuid();

	public String getType();

	public long getSize();

	public String getTransportType();

	public VMLunInfo getLunInfo();

	public String getCanonicalName();

	public String getVendor();

}
