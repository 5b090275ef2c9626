/*
 * Carries a set of name-value choices and an optional default; with NON_NULL inclusion, an unset
 * default or values array is left out of the JSON.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class NameValuesResource extends BaseResourceSupport {

    private NameValue defaultValue;
    private NameValue[] values;

    public NameValue[] getValues() {
        return values;
    }

    public void setValues(NameValue[] values) {
        this.values = values;
    }

    public NameValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(NameValue defaultValue) {
        this.defaultValue = defaultValue;
    }
}
