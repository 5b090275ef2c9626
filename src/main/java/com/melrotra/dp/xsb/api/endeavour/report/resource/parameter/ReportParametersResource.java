/*
 * Wraps a report's parameters as an untyped object list for JSON output, leaving the field out
 * when it is null.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import java.util.List;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportParametersResource extends BaseResourceSupport {
    private List<Object> reportParameters;

    public List<Object> getReportParameters() {
        return reportParameters;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setReportParameters(List<Object> reportParameters) {
        this.reportParameters = reportParameters;
    }
}
