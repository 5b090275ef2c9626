/*
 * Reports the progress of one named verify operation: its name, whether it is suspended, and a
 * percentage. The percentage is a boxed Integer with no range check, so null means none was
 * reported.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class VerifyDetailInfo {

	private Boolean isSuspended;

	public void setIsSuspended(Boolean isSuspended) {
		this.isSuspended = isSuspended;
	}

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	private Integer percentage;

	public void setPercentage(Integer percentage) {
		this.percentage = percentage;
	}

	public Boolean getIsSuspended() {
		return isSuspended;
	}

	public String getName() {
		return name;
	}

	public Integer getPercentage() {
		return percentage;
	}
}
