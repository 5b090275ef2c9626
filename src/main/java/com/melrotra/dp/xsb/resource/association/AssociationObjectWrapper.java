/*
 * Pairs one catalog object with a map of association options by name. Both fields are plain
 * references that are set and read through the accessors, with no checks or copying.
 */
package com.melrotra.dp.xsb.resource.association;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import java.util.Map;

/**
 * A catalog object with the association options applied to it.
 */
public class AssociationObjectWrapper {

	private DTOProviderBase dtoObject;
	private Map<String, Object> options;

	public DTOProviderBase getDtoObject() {
		return dtoObject;
	}

	public void setDtoObject(DTOProviderBase dtoObject) {
		this.dtoObject = dtoObject;
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}
}
