package com.melrotra.dp.xsb.vsphereprovider.catalog.type;

import java.util.Map;

/**
 * A vSphere object read from the catalog: its id, name, managed object type and value, and the
 * catalog properties it was built from.
 */
public class ManagedEntity {
	String id;
	String name;
	String morType;
	String morVal;
	Map<String, Object> properties;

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

	public String getMorType() {
		return morType;
	}

	public void setMorType(String morType) {
		this.morType = morType;
	}

	public String getMorVal() {
		return morVal;
	}

	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
