package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a FlashCopy consistency group to create.
 */
public class IBMSVCFCConsistGroupCreateParam {

	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
