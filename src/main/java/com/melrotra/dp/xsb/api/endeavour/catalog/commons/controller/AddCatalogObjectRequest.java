/*
 * Mutable request bean that carries what is needed to create a catalog object: a REST URL, a REST
 * object name, a uuid, a numeric session and the object payload. Each field has a plain getter and
 * setter, and no field is validated or defaulted here.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

/**
 * Class representing object modeling to create new catalog object
 *
 *
 */

public class AddCatalogObjectRequest {
	
	private String restURL;
	private String restObjectName;
	private String uuid;
	private Long session;
	/**
	 * The payload is typed as Object, so it holds whatever value is set and this class imposes no
	 * structure on it.
	 */
	private Object jsonData;
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getSession() {
		return session;
	}

	public void setSession(Long session) {
		this.session = session;
	}

	public Object getJsonData() {
		return jsonData;
	}

	public void setJsonData(Object jsonData) {
		this.jsonData = jsonData;
	}

	public String getRestObjectName() {
		return restObjectName;
	}

	public void setRestObjectName(String restObjectName) {
		this.restObjectName = restObjectName;
	}

	public String getRestURL() {
		return restURL;
	}

	public void setRestURL(String restURL) {
		this.restURL = restURL;
	}
}
