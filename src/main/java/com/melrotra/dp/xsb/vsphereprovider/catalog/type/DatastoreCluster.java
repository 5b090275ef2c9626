/*
 * Extends ManagedEntity with a parent folder id and a metadata path. Both are unvalidated mutable
 * strings reached through plain accessors.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.type;

public class DatastoreCluster extends ManagedEntity {
	String parentFolderId;
	String metadataPath;

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}
}
