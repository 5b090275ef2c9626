/*
 * Wraps the parameters of a cascading group under the JSON key "parameters". The list starts
 * empty, so it serializes as an empty array unless a setter call replaces it with null, in which
 * case NON_NULL drops it.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class ReportCascadingParametersResource extends BaseResourceSupport {

    @JsonProperty("parameters")
    private List<ReportCascadingParameterResource> parameters = new ArrayList<ReportCascadingParameterResource>();

    public List<ReportCascadingParameterResource> getParameters() {
        return parameters;
    }

    public void setParameters(List<ReportCascadingParameterResource> parameters) {
        this.parameters = parameters;
    }

}
