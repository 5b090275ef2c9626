/*
 * Holds a reports password as a plain bean property.
 */
package com.melrotra.dp.xsb.reports.common.birt.impl;

public class Datasource {

	private String reportsPassword;

	public String getReportsPassword() {
		return reportsPassword;
	}

	public void setReportsPassword(String reportsPassword) {
		this.reportsPassword = reportsPassword;
	}
}
