/*
 * Holds the descriptive fields of one report schema as a mutable bean built on
 * BaseResourceSupport, with plain getters and setters and no checks on any value.
 */
package com.melrotra.dp.xsb.api.endeavour.report.schema;

import java.util.Map;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Any field left null, including an unset parameter map, is left out of the JSON output rather
 * than written as null.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportSchemaResource extends BaseResourceSupport {
    private String name;
    private String displayName;
    private String type;
    private String version;
    private String comment;
    /**
     * Free-form values keyed by name; the setter keeps the caller's map reference, so later
     * changes to that map show through getParameter.
     */
    private Map<String, Object> parameter;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
