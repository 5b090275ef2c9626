package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: how a volume is mapped to a host.
 */
public class IBMSVCVolumeHostMapParam {

	private String volume;
	private Boolean force;

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
