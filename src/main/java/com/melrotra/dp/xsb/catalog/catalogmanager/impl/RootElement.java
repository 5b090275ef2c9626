package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

/**
 * Registry record of one root element (host f1, volume f2) and the instance that holds it.
 */
public class RootElement {
	private String f1;

	private String f2;

	private Long instance;

	private Boolean base;

	public String getF1() {
		return f1;
	}

	public String getF2() {
		return f2;
	}

	public Long getInstance() {
		return instance;
	}

	public void setInstance(Long instance) {
		this.instance = instance;
	}

	public Boolean getBase() {
		return base;
	}

	public void setBase(Boolean base) {
		this.base = base;
	}
}
