/*
 * Carries one job action's parameter map. ActionSchemaAssembler.toResource fills it from the
 * matched JobAction and adds self and up links.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

/**
 * The parameter schema of one job action.
 */
public class ActionSchemaResource extends BaseResourceSupport {

    private Map<String, Object> parameter;

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
