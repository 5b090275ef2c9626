/*
 * Records a database in the catalog, adding its instance key, a subtype and a list of folder keys
 * to the base record. Every field starts null, and none is validated against other records.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import java.util.List;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An application database as the catalog records it.
 */
public class DatabaseInfo extends DTOProviderBase {

	/**
	 * Plain string; not checked against any instance record.
	 */
	private String instancePk;
	private String subType;
	/**
	 * Holds the caller's list as given; a database in no folder may have null or an empty list.
	 */
	private List<String> folderPks;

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
	public List<String> getFolderPks() {
		return folderPks;
	}

	public void setFolderPks(List<String> folderPks) {
		this.folderPks = folderPks;
	}
}
