/*
 * Carries a report category's name, display name, description and rbacPath as four plain strings
 * for JSON output; each accessor pair only reads or writes its own field, and null fields are
 * omitted when serialized.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Only null values are dropped; an empty string is still written.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportCategoryResource extends BaseResourceSupport {
    private String name;
    private String displayName;
    private String description;
    private String rbacPath;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }
}
