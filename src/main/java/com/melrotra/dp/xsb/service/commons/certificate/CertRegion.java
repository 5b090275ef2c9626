/*
 * Bean that pairs a display name and a system name with CertRegionInfo entries; each field stays
 * null until its setter runs.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

public class CertRegion {

	private String displayname;
	private String systemname;
	private CertRegionInfo[] service;

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	public CertRegionInfo[] getService() {
		return service;
	}

	/**
	 * Stores the caller's array reference without copying, so later changes to that array show
	 * through getService.
	 */
	public void setService(CertRegionInfo[] service) {
		this.service = service;
	}

}
