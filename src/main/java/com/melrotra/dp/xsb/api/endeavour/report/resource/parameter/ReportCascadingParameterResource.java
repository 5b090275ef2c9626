/*
 * Serializable form of one parameter inside a cascading group. It carries prompt and help text, a
 * type, required and multi-value flags, a select-all value, a default and the names it depends on.
 * Unlike ReportParameterResource, it has no display name, unit, value list or numeric range, and
 * its dependencies are plain strings. NON_NULL inclusion omits every field left null.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportCascadingParameterResource extends BaseResourceSupport {
    private String name;
    private String helpText;
    private String promptText;
    private String type;
    /**
     * Boolean wrappers allow a third, unset state, which is omitted from the JSON rather than sent
     * as false.
     */
    private Boolean required;
    private Boolean allowMultipleValue;
    private String selectAllValue;
    /**
     * Typed as Object, so a scalar or an array can be stored without conversion.
     */
    private Object defaultValue;
    /**
     * A String array, whereas ReportParameterResource.dependencies holds Dependency objects with a
     * property, type and value.
     */
    private String[] dependency;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String[] getDependency() {
        return dependency;
    }

    public void setDependency(String[] dependency) {
        this.dependency = dependency;
    }
}
