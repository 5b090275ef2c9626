/*
 * Extends ManagedEntity with a folder type, a parent folder id and a metadata path. All three are
 * unvalidated strings that are set and read through accessors or directly within this package.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.type;

public class Folder extends ManagedEntity {
	String folderType;
	String parentFolderId;
	String metadataPath;

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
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
