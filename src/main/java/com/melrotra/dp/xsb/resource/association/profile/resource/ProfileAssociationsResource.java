package com.melrotra.dp.xsb.resource.association.profile.resource;

import java.util.List;

/**
 * Request body that associates storage profiles with an object.
 */
public class ProfileAssociationsResource {

	private List<AssociableProfile> storageProfiles;

	public List<AssociableProfile> getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(List<AssociableProfile> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}
}
