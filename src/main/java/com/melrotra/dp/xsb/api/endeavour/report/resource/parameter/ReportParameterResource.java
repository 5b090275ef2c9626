/*
 * Serializable form of one report parameter, filled by ReportParameterResourceAssembler. Besides
 * prompt data and flags, it holds either a list of named values or, for incremental numeric
 * parameters, a min, max and increment. It also holds a unit, a default and visibility
 * dependencies. NON_NULL inclusion leaves out whatever the assembler did not set.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.endeavour.report.resource.NameValue;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportParameterResource extends BaseResourceSupport {
    /**
     * The assembler's toResource never sets this field and puts the parameter name in displayName
     * instead.
     */
    private String name;
    private String displayName;
    private String helpText;
    private String promptText;
    /**
     * Set to the list type when the parameter has values and list typing is on, to integer for
     * PercentageFree ranges built from Double keys, and otherwise to the parameter's own data
     * type.
     */
    private String type;
    /**
     * "%" for PercentageFree, "day" for the other day-unit names, and null otherwise.
     */
    private String unit;
    private Boolean required;
    private Boolean allowMultipleValue;
    private String selectAllValue;
    private String parameterGroupName;
    /**
     * A one-element Object array for multi-value parameters on the generic path, otherwise the
     * converted scalar. A float or decimal PercentageFree default "0.5" becomes 50.
     */
    private Object defaultValue;
    /**
     * Each entry pairs a shown name with the map key it stands for. The field is left null for any
     * incremental parameter.
     */
    private NameValue[] values;
    /**
     * Set only for incremental numeric parameters: keys 10, 20, 30 give min 10, max 30 and
     * increment 10.
     */
    private Object minValue;
    private Object maxValue;
    private Object incrementValue;
    /**
     * Holds one Dependency whose type is "visible" and whose value is the first enabled value of
     * an optional group.
     */
    private Object[] dependencies;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getAllowMultipleValue() {
        return allowMultipleValue;
    }

    public void setAllowMultipleValue(Boolean allowMultipleValue) {
        this.allowMultipleValue = allowMultipleValue;
    }

    public String getSelectAllValue() {
        return selectAllValue;
    }

    public void setSelectAllValue(String selectAllValue) {
        this.selectAllValue = selectAllValue;
    }

    public String getParameterGroupName() {
        return parameterGroupName;
    }

    public void setParameterGroupName(String parameterGroupName) {
        this.parameterGroupName = parameterGroupName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public NameValue[] getValues() {
        return values;
    }

    public void setValues(NameValue[] values) {
        this.values = values;
    }

    public Object getMinValue() {
        return minValue;
    }

    public void setMinValue(Object minValue) {
        this.minValue = minValue;
    }

    public Object getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Object maxValue) {
        this.maxValue = maxValue;
    }

    public Object getIncrementValue() {
        return incrementValue;
    }

    public void setIncrementValue(Object incrementValue) {
        this.incrementValue = incrementValue;
    }

    public Object[] getDependencies() {
        return dependencies;
    }

    public void setDependencies(Object[] dependencies) {
        this.dependencies = dependencies;
    }
}
