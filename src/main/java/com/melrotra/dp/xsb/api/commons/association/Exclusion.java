/*
 * Bean carrying link names and property names as SEPARATOR-joined strings; the class itself does
 * no splitting or validation.
 */
package com.melrotra.dp.xsb.api.commons.association;

public class Exclusion {

	public static final String SEPARATOR = ",";
	
	/*
	 * separated by SEPARATOR
	 */
	private String linkNames;
	private String propertyNames;
	
	public String getLinkNames() {
		return linkNames;
	}
	public void setLinkNames(String linkNames) {
		this.linkNames = linkNames;
	}
	public String getPropertyNames() {
		return propertyNames;
	}
	public void setPropertyNames(String propertyNames) {
		this.propertyNames = propertyNames;
	}
	
	
}
