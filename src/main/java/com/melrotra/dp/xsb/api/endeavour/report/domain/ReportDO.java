/*
 * Request body for creating or updating a report. ReportControllerHelper.convertForCreateUpdate
 * copies name and description onto the ReportDetail only when they are non-null, and hands
 * paramValues to convertAndSetParameters together with the locale.
 */
package com.melrotra.dp.xsb.api.endeavour.report.domain;

import java.util.Map;

public class ReportDO {
    private Long parentId;
    private String name;
    private String description;
    /**
     * Values stay untyped Objects here, and their conversion happens in convertAndSetParameters.
     */
    private Map<String, Object> paramValues;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Object> getParamValues() {
        return paramValues;
    }

    public void setParamValues(Map<String, Object> paramValues) {
        this.paramValues = paramValues;
    }
}
