package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

/**
 * Request body to add a catalog: its name.
 */
public class AddSupportedCatalogRequest {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
