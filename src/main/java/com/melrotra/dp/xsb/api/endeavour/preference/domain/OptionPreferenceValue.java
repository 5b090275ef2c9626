/*
 * Extends a PreferenceValue with OptionPreference choices: the constructor copies the base
 * attributes from an existing value, and the options are added afterwards through setOptions.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;

import java.util.List;

public class OptionPreferenceValue extends PreferenceValue {

	private List<OptionPreference> options;

	/**
	 * Options stay null until setOptions is called.
	 */
	public OptionPreferenceValue(PreferenceValue value) {
		setDefaultValue(value.getDefaultValue());
		setIsArray(value.isArray());
		setReadOnly(value.isReadOnly());
		setRequired(value.isRequired());
		setType(value.getType());
		setTypeKey(value.getTypeKey());
		setValue(value.getValue());
	}

	/**
	 * Serialized as JSON "values", not "options".
	 */
	@JsonProperty("values")
	public List<OptionPreference> getOptions() {
		return options;
	}

	public void setOptions(List<OptionPreference> options) {
		this.options = options;
	}

}
