/*
 * Holds one metadata map as a resource body; UserMetadataKey extends it with a key field.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

/**
 * The metadata stored for one metadata key ("type:tenantId:name").
 */
public class UserMetadata extends BaseResourceSupport {

	/**
	 * The getter and setter pass this map reference through without copying it.
	 */
	private Map<String, Object> metadata;

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}
}
