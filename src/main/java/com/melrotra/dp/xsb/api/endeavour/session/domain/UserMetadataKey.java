package com.melrotra.dp.xsb.api.endeavour.session.domain;

/**
 * Metadata that names its metadata key in the body rather than in the path.
 */
public class UserMetadataKey extends UserMetadata {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
