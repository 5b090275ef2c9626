/*
 * Serializable description of a report instance schema as four optional strings (name, type,
 * version, comment) plus inherited links. No setter validates or converts its input, and NON_NULL
 * inclusion omits null fields from the JSON.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.schema;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportInstanceSchemaResource extends BaseResourceSupport {
    private String name;
    private String type;
    /**
     * Kept as free text, and nothing here parses or compares versions.
     */
    private String version;
    private String comment;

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
}
