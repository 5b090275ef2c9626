package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a host to define on the system.
 */
public class IBMSVCHostCreateParam {

	private String name;
	private String iscsiname;
	private Boolean force;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIscsiname() {
		return iscsiname;
	}

	public void setIscsiname(String iscsiname) {
		this.iscsiname = iscsiname;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
