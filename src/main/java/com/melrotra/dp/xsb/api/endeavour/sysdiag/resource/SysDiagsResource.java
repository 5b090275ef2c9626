/*
 * Holds the child diagnostic resources of a collection response, in the order the assembler
 * supplies them.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * The collection of system diagnostics, with its links.
 */
public class SysDiagsResource extends BaseResourceSupport {

	/**
	 * Stored by reference as given, and null until set.
	 */
	private List<SysDiagResource> resources;

	public List<SysDiagResource> getResources() {
		return resources;
	}

	public void setResources(List<SysDiagResource> resources) {
		this.resources = resources;
	}
}
