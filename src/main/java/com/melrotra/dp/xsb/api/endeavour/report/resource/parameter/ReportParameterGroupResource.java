/*
 * Serializable form of a report parameter group. ReportParameterGroupResourceAssembler sets name
 * to the group's internal name, type to "group", promptText to its display name, and a self link
 * ending in /{reportId}/parameter/{groupName}.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportParameterGroupResource extends BaseResourceSupport {
    private String name;
    private String type;
    private String promptText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }
}
