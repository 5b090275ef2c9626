/*
 * Options for deleting an igroup; force is a boxed Boolean and stays null until set.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappIGroupDelParams {

	private Boolean force;

	public Boolean isForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
