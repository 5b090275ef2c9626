package com.melrotra.dp.xsb.api.endeavour.sysdiag.resource;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One named system diagnostic with its properties, when it has any, and its links.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SysDiagResource extends BaseResourceSupport {

	private String name;
	private Object properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getProperties() {
		return properties;
	}

	public void setProperties(Object properties) {
		this.properties = properties;
	}
}
