/*
 * Wraps one catalog entry, held either as a DTOProviderBase or as a raw Map, and copies its name,
 * type, comment, id, session time, primary key and metadata path into fields for direct access.
 * Objects sort by name ignoring case, and the hash uses the uuid alone.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Map;
import java.util.Objects;

public class CatalogObject implements Comparable<CatalogObject> {
	/**
	 * Holds the source DTO or Map; getObject returns it untyped, so callers must check which form
	 * they have.
	 */
	private Object object;
	private SupportedObject supportedObject;
	private String type;
	private String name;
	private String uuid;
	private Long catalogTime;
	private String comment;
	private String primaryKey;
	private String metadataPath;

	public CatalogObject() {
	}

	public CatalogObject(DTOProviderBase object, SupportedObject supportedObject) {
		this.object = object;
		this.supportedObject = supportedObject;
		this.type = object.getType();
		this.name = object.getName();
		this.comment = object.getComment();
		this.uuid = object.getUUID();
		// The DTO's sessionId serves as the catalog time.
		this.catalogTime = object.getSessionId();
		this.primaryKey = object.getPrimaryKey();
		this.metadataPath = object.getMetadataPath();
	}

	public CatalogObject(Map<String, Object> objectMap, SupportedObject supportedObject) {
		this.object = objectMap;
		this.supportedObject = supportedObject;
		// An absent key gives null; a present value that is not a String makes the cast throw
		// ClassCastException.
		this.type = (String) (objectMap.containsKey("type") ? objectMap.get("type") : null);
		this.name = (String) (objectMap.containsKey("name") ? objectMap.get("name") : null);
		this.comment = (String) (objectMap.containsKey("comment") ? objectMap.get("comment") : null);
		this.uuid = (String) (objectMap.containsKey("_id") ? objectMap.get("_id") : null);
		this.primaryKey = (String) (objectMap.containsKey("pk") ? objectMap.get("pk") : null);
		this.metadataPath = (String) (objectMap.containsKey("metadataPath") ? objectMap.get("metadataPath") : null);
		Object objectTime = objectMap.containsKey("sessionId") ? objectMap.get("sessionId") : null;
		// An Integer is widened to Long, so 1700 becomes 1700L; any other type, or an absent key,
		// leaves catalogTime null.
		if (objectTime instanceof Integer) {
			this.catalogTime = Long.valueOf(((Integer) objectTime).longValue());
		} else if (objectTime instanceof Long) {
			this.catalogTime = ((Long) objectTime);
		} else {
			this.catalogTime = null;
		}
	}

	public Object getObject() {
		return object;
	}

	/**
	 * Refreshes the copied fields except primaryKey and metadataPath, which keep their earlier
	 * values.
	 */
	public void setObject(DTOProviderBase object) {
		this.object = object;
		this.type = object.getType();
		this.name = object.getName();
		this.comment = object.getComment();
		this.uuid = object.getUUID();
		this.catalogTime = object.getSessionId();
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setCatalogTime(Long catalogTime) {
		this.catalogTime = catalogTime;
	}

	public Long getCatalogTime() {
		return catalogTime;
	}

	public SupportedObject getSupportedObject() {
		return supportedObject;
	}

	public void setSupportedObject(SupportedObject supportedObject) {
		this.supportedObject = supportedObject;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public String getId() {
		return getUuid();
	}

	@Override
	public int compareTo(CatalogObject o)
	{
		// Both names must be non-null, or this throws NullPointerException.
		return getName().compareToIgnoreCase(o.getName());
	}

	@Override
	public int hashCode()
	{
		// Hashes only uuid, which equals requires to match, so equal objects share a hash code.
		return Objects.hash(uuid);
	}

	@Override
	public boolean equals(Object o)
	{
		// Requires names equal ignoring case and the same non-null uuid; an object is always
		// equal to itself.
		if(this == o)
		{
			return true;
		}
		if(o instanceof CatalogObject && (getName() == null ? ((CatalogObject)o).getName() == null : getName().equalsIgnoreCase(((CatalogObject)o).getName())) && ((CatalogObject)o).getUuid()!=null && ((CatalogObject) o).getUuid().equals(getUuid()))
		{
			return true;
		}

		return false;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	@Override
	public String toString() {
		// A null name prints as the empty string.
		return this.name != null ? this.name : "";
	}
}
