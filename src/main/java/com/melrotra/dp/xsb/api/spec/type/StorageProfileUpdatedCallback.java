package com.melrotra.dp.xsb.api.spec.type;

import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;

/**
 * Implementations are told when a storage profile has changed.
 */
public interface StorageProfileUpdatedCallback {
	public void storageProfileUpdated(String storageProfileId, StorageProfileDTO profile);
}
