/*
 * Carries one version entry of a catalog object as plain fields with getters and setters.
 * VersionsAssembler builds each entry through VersionAssembler, one per catalog association, and
 * collects them in order into a VersionsResource's contents.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

/**
 * One version of a catalog object: the associated object's properties at one catalog time.
 */
public class VersionResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String type;
	private String documentType;
	private String catalogProvider;
	/**
	 * Kept as text, so no date parsing or time-zone handling happens in this class.
	 */
	private String catalogTime;
	/**
	 * Typed as Object, so whatever property structure the association supplies can be stored as
	 * is. Unlike the String fields, this one is annotated to be ignored when its value is null.
	 */
	@ECJsonIgnoreNullValue private Object properties;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getCatalogProvider() {
		return catalogProvider;
	}

	public void setCatalogProvider(String catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	public String getCatalogTime() {
		return catalogTime;
	}

	public void setCatalogTime(String catalogTime) {
		this.catalogTime = catalogTime;
	}

	public Object getProperties() {
		return properties;
	}

	public void setProperties(Object properties) {
		this.properties = properties;
	}
}
