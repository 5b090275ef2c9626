package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: how a FlashCopy mapping is started.
 */
public class IBMSVCFlashCopyStartParam {

	private Boolean prep;
	private Boolean restore;

	public void setPrep(Boolean prep) {
		this.prep = prep;
	}

	public void setRestore(Boolean restore) {
		this.restore = restore;
	}
}
