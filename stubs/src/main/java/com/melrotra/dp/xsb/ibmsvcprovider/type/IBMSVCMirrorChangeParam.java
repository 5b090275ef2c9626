package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: the new settings of a mirror relationship.
 */
public class IBMSVCMirrorChangeParam {

	private String consistGrp;
	private Integer cyclePeriodSeconds;
	private String masterChange;
	private String auxChange;

	public void setConsistGrp(String consistGrp) {
		this.consistGrp = consistGrp;
	}

	public void setCyclePeriodSeconds(Integer cyclePeriodSeconds) {
		this.cyclePeriodSeconds = cyclePeriodSeconds;
	}

	public void setMasterChange(String masterChange) {
		this.masterChange = masterChange;
	}

	public void setAuxChange(String auxChange) {
		this.auxChange = auxChange;
	}
}
