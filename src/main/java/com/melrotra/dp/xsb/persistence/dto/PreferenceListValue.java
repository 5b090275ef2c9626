/*
 * Variant of PreferenceValue that keeps its option list in its own field, overriding the base
 * getValues and setValues accessors.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

public class PreferenceListValue extends PreferenceValue {
    private List<PreferenceOptionValue> values;

    @Override
    public List<PreferenceOptionValue> getValues() {
		return values;
	}

	@Override
	public void setValues(List<PreferenceOptionValue> values) {
		this.values = values;
	}
}
