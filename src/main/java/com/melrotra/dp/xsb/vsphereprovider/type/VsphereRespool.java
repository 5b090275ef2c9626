/*
 * Holds a resource pool: the base id, name and type, its MOR value, and its overall status as a
 * string.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereRespool extends VsphereObject {
	private String morVal;
	private String overallStatus;

	public String getMorVal() {
		return morVal;
	}

	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}
}
