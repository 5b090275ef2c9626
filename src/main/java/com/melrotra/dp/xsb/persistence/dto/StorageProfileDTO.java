package com.melrotra.dp.xsb.persistence.dto;

import java.util.Map;

/**
 * An SLA (storage profile): its name, type and the spec that holds its sub-policies and options.
 */
public class StorageProfileDTO extends DTOBase {
	private Map<String, Object> spec;

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getSpec() {
		return spec;
	}

	public void setSpec(Map<String, Object> spec) {
		this.spec = spec;
	}
}
