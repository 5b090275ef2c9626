/*
 * Vendor and transport details for a LUN, reached through VMLun.getLunInfo.
 */
package com.melrotra.dp.xsb.val;

public interface VMLunInfo {

	public String getVendorName();

	public String getTransportType();

}
