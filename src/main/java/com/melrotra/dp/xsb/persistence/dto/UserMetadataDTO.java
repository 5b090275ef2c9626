/*
 * Holds one user's free-form metadata as a key-to-value map. The map is only created on the first
 * addMetadata, so getMetadata returns null until then or until setMetadata supplies one.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Free-form metadata of one user, stored under the metadata key as its name.
 */
public class UserMetadataDTO extends DTOBase {
	private Map<String, Object> metadata;

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}

	public void addMetadata(String key, Object value) {
		if (metadata == null) {
			metadata = new HashMap<String, Object>();
		}
		metadata.put(key, value);
	}

	public void removeMetadata(String key) {
		// Removing from a missing map does nothing and does not create it.
		if (metadata != null) {
			metadata.remove(key);
		}
	}
}
