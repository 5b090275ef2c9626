package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a remote copy consistency group to create.
 */
public class IBMSVCRCConsistGroupCreateParam {

	private String name;
	private String clusterIdOrName;

	public void setName(String name) {
		this.name = name;
	}

	public void setClusterIdOrName(String clusterIdOrName) {
		this.clusterIdOrName = clusterIdOrName;
	}
}
