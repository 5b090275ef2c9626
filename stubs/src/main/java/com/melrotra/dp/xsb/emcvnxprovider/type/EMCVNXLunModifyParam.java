package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: the new parameters of a LUN.
 */
public class EMCVNXLunModifyParam {

	private LunParameters lunParameters;

	public void setLunParameters(LunParameters lunParameters) {
		this.lunParameters = lunParameters;
	}
}
