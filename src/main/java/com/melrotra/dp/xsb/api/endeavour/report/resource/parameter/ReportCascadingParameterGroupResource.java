/*
 * Serializable form of a cascading parameter group: a name, type and help text that wrap a single
 * nested ReportCascadingParametersResource, plus inherited links. Fields are plain nullable
 * properties, and NON_NULL inclusion drops any left unset from the JSON.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportCascadingParameterGroupResource extends BaseResourceSupport {
    private String name;
    private String type;
    private String helpText;
    /**
     * A single nested object rather than a list, and null leaves the parameters key out of the
     * output.
     */
    private ReportCascadingParametersResource parameters;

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

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public ReportCascadingParametersResource getParameters() {
        return parameters;
    }

    public void setParameters(ReportCascadingParametersResource parameters) {
        this.parameters = parameters;
    }
}
