/*
 * Extends ManagedEntity with the same three members as Datastore: an array of child entities, a
 * parent folder id and a metadata path. All are package-private and exposed through plain getters
 * and setters.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.type;

public class VirtualApp extends ManagedEntity {
	ManagedEntity[] childEntities;
	String parentFolderId;
	String metadataPath;

	public ManagedEntity[] getChildEntities() {
		return childEntities;
	}

	public void setChildEntities(ManagedEntity[] childEntities) {
		this.childEntities = childEntities;
	}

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
