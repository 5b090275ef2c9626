package com.melrotra.dp.xsb.persistence.dto;

import java.util.Map;

/**
 * A link from a catalog object to a related object (child, version, recovery point, file link):
 * its name, type, primary key and location, with optional extra information.
 */
public class CatalogAssociation {

	private String name;
	private String type;
	private String pk;
	private String location;
	private Map<String, Object> extInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrimaryKey() {
		return pk;
	}

	public void setPrimaryKey(String primaryKey) {
		this.pk = primaryKey;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Map<String, Object> getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(Map<String, Object> extInfo) {
		this.extInfo = extInfo;
	}
}
