/*
 * Serializable description of a report engine: its name, its version and the output formats it
 * supports, plus inherited links. NON_NULL inclusion omits null fields from the JSON.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource;

import java.util.List;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportEngineResource extends BaseResourceSupport {
    private String name;
    private String version;
    /**
     * The setter stores the caller's list reference, so later changes to that list show up in this
     * resource.
     */
    private List<String> supportedFormats;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getSupportedFormats() {
        return supportedFormats;
    }

    public void setSupportedFormats(List<String> supportedFormats) {
        this.supportedFormats = supportedFormats;
    }
}
