/*
 * Carries one parameter map with the links from BaseResourceSupport; a null map is left out of the
 * JSON, and map values are written by their runtime type.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.schema;

import java.util.Map;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportDataSchemaResource extends BaseResourceSupport {
    private Map<String, Object> parameter;

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
