package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: how a FlashCopy consistency group is prepared.
 */
public class IBMSVCFCConsistGroupPrepareParam {

	private boolean restore;

	public void setRestore(boolean restore) {
		this.restore = restore;
	}
}
