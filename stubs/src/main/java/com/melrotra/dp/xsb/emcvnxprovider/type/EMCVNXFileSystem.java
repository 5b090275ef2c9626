package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a file system and the storage resource that holds it.
 */
public class EMCVNXFileSystem extends DTOProviderBase {

	private ObjectReferenceWithId storageResource;

	public ObjectReferenceWithId getStorageResource() {
		return storageResource;
	}
}
