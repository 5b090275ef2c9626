/*
 * Holds the JSON response body for one catalog object as filled in by CatalogObjectAssembler:
 * identity, provider, timing, comment, type and path fields plus an optional schema and optional
 * properties.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECJsonProperty;

public class CatalogObjectResource extends BaseResourceSupport {

	/**
	 * Each renamed field's ECJsonProperty name matches its JsonGetter and JsonSetter, so id, name
	 * and properties are the JSON keys under both sets of annotations.
	 */
	@ECJsonProperty(name = "id")
	private String objectId;

	@ECJsonProperty(name = "name")
	private String objectName;

	private String type;

	/**
	 * CatalogObjectAssembler never sets this, so it stays null unless another caller sets it.
	 */
	@ECJsonIgnoreNullValue
	private Long queryElapsedTime;

	private Long catalogTime;

	private String catalogProvider;

	private String comment;

	/**
	 * Also never set by CatalogObjectAssembler.
	 */
	private String tags;

	private String documentType;

	private String metadataPath;

	/**
	 * JsonRawValue makes Jackson write the string as literal JSON rather than a quoted string, so
	 * it must already hold well-formed JSON such as the provider's schema text.
	 */
	@JsonRawValue
	@ECJsonIgnoreNullValue
	private String schema;

	/**
	 * Holds the provider's object as it is, and stays null when the embed option did not ask for
	 * child properties.
	 */
	@ECJsonProperty(name = "properties")
	@ECJsonIgnoreNullValue
	private Object catalogObject;

	/**
	 * @return the catalog time
	 */
	public Long getCatalogTime() {
		return this.catalogTime;
	}

	/**
	 * @param catalogTime
	 *            the catalog time to set
	 */
	public void setCatalogTime(Long catalogTime) {
		this.catalogTime = catalogTime;
	}

	@JsonGetter("id")
	public String getObjectId() {
		return objectId;
	}

	@JsonSetter("id")
	public void setObjectId(String id) {
		this.objectId = id;
	}

	@JsonSetter("name")
	public void setObjectName(String name) {
		this.objectName = name;
	}

	@JsonGetter("name")
	public String getObjectName() {
		return objectName;
	}

	@JsonSetter("properties")
	public void setCatalogObject(Object catalogObject) {
		this.catalogObject = catalogObject;
	}

	@JsonGetter("properties")
	public Object getCatalogObject() {
		return catalogObject;
	}

	public void setQueryElapsedTime(Long time) {
		this.queryElapsedTime = time;
	}

	public Long getQueryElapsedTime() {
		return queryElapsedTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCatalogProvider() {
		return this.catalogProvider;
	}

	public void setCatalogProvider(String provider) {
		this.catalogProvider = provider;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}


	public String getMetadataPath() {
		return metadataPath;
	}


	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

}
