package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One recovery point of a catalog object: its name, id and the association's extra information.
 */
public class RecoveryPointResource extends BaseResourceSupport {

	private String id;
	private String name;
	private Object properties;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
