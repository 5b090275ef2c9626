/*
 * Request body for cloning a LUN; it holds only a name, which stays null until set.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappVolumeLunCloneParams {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
