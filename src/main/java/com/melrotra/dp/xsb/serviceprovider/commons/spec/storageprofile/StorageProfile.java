package com.melrotra.dp.xsb.serviceprovider.commons.spec.storageprofile;

/**
 * A storage profile as the RBAC checks see it: its type and its id (a number, as a string).
 */
public class StorageProfile {

	private String type;
	private String id;

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}
}
