package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: the new consistency group of a FlashCopy mapping.
 */
public class IBMSVCFlashCopyChangeParam {

	private String consistGroup;

	public void setConsistGroup(String consistGroup) {
		this.consistGroup = consistGroup;
	}
}
