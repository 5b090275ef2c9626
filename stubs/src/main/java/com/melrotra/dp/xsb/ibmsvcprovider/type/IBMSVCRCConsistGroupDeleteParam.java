package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: how a remote copy consistency group is deleted.
 */
public class IBMSVCRCConsistGroupDeleteParam {

	private boolean force;

	public void setForce(boolean force) {
		this.force = force;
	}
}
