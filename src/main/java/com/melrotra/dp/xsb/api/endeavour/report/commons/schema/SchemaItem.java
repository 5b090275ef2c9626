/*
 * Report-specific schema field that adds help text, read-only, array and decimal settings to the
 * shared commons SchemaItem. The parent class has the same simple name, so the extends clause must
 * keep its fully qualified name. Every property is a nullable wrapper, and with NON_NULL inclusion
 * an unset one is left out of the JSON entirely.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.schema;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One input field of a report API schema.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SchemaItem extends com.melrotra.dp.xsb.commons.schema.SchemaItem {

    private String helpText;
    private Boolean readOnly;
    private Boolean array;
    private Boolean allowDecimals;
    /**
     * Stored independently of allowDecimals, and no code here checks that the two agree.
     */
    private Integer decimalPrecision;

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Boolean getArray() {
        return array;
    }

    public void setArray(Boolean array) {
        this.array = array;
    }

    public Boolean getAllowDecimals() {
        return allowDecimals;
    }

    public void setAllowDecimals(Boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    public Integer getDecimalPrecision() {
        return decimalPrecision;
    }

    public void setDecimalPrecision(Integer decimalPrecision) {
        this.decimalPrecision = decimalPrecision;
    }
}
