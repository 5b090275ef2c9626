package com.melrotra.dp.xsb.vsphereprovider.type.catalog;

import java.util.Map;

/**
 * One version of a vSphere object in the catalog: its version id (type.pk.sessionId), name, the
 * object's pk and type, the catalog session that recorded it, its protection info and properties.
 */
public class CatalogObject {
	private String id;
	private String name;
	private String objectPk;
	private String objectType;
	private String sessionId;
	private Map<String, Object> protectionInfo;
	private Map<String, Object> properties;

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

	public String getObjectPk() {
		return objectPk;
	}

	public void setObjectPk(String objectPk) {
		this.objectPk = objectPk;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Map<String, Object> getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(Map<String, Object> protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
