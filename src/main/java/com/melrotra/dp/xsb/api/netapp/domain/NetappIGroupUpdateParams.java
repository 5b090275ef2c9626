/*
 * Request to set one attribute of an igroup to a value, with an optional force flag. All three
 * fields start null and nothing here checks them.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappIGroupUpdateParams {

	private String attribute;

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private Boolean force;

	public Boolean isForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
