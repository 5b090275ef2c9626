package com.melrotra.dp.xsb.resource.association.option;

import java.util.Map;

/**
 * Association options (settings such as a guest's trusted host key) to apply to resources, by name.
 */
public class AssociableOptions {

	private Map<String, Object> values;

	public AssociableOptions() {
	}

	public AssociableOptions(Map<String, Object> values) {
		this.values = values;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
}
