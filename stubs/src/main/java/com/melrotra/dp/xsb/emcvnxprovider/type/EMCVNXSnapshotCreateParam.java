package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: the snapshot to take of a storage resource.
 */
public class EMCVNXSnapshotCreateParam {

	private String name;
	private String description;
	private boolean isAutoDelete;
	private ObjectReferenceWithId storageResource;
	private EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum filesystemAccessType;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsAutoDelete(boolean isAutoDelete) {
		this.isAutoDelete = isAutoDelete;
	}

	public void setStorageResource(ObjectReferenceWithId storageResource) {
		this.storageResource = storageResource;
	}

	public void setFilesystemAccessType(EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum filesystemAccessType) {
		this.filesystemAccessType = filesystemAccessType;
	}
}
