/*
 * Records a database folder in the catalog, adding the owning instance's key, a subtype and
 * untyped metadata to the base record. All three start null and are set only through setters.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A folder of application databases as the catalog records it.
 */
public class DatabaseFolderInfo extends DTOProviderBase {

	/**
	 * Plain string key; nothing here checks that the instance exists.
	 */
	private String instancePk;
	private String subType;
	/**
	 * Untyped Object, stored as given.
	 */
	private Object metadata;

	public String getInstancePk() {
		return instancePk;
	}

	public void setInstancePk(String instancePk) {
		this.instancePk = instancePk;
	}
	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
	public Object getMetadata() {
		return metadata;
	}

	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}
}
