package com.melrotra.dp.xsb.emcvnxprovider.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A collection answer of the Unisphere REST API: its entries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonObjectList {

	private List<CommonObject> entries;

	public List<CommonObject> getEntries() {
		return entries;
	}

	public void setEntries(List<CommonObject> entries) {
		this.entries = entries;
	}
}
