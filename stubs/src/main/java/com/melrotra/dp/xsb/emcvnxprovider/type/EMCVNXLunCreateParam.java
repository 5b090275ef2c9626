package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: the name, description and parameters of a LUN to create.
 */
public class EMCVNXLunCreateParam {

	private String name;
	private String description;
	private LunParameters lunParameters;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLunParameters(LunParameters lunParameters) {
		this.lunParameters = lunParameters;
	}
}
