/*
 * Holds the list of report categories, which is written to JSON under the key "categories";
 * because of the class-level NON_NULL inclusion, null fields are left out of the output.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class for Report categories resource representation. Which include a
 * list of report categories
 *
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportCategoriesResource extends BaseResourceSupport {

    /**
     * The list starts empty, so the getter returns an empty list rather than null unless the
     * setter is given null.
     */
    @JsonProperty("categories")
    private List<ReportCategoryResource> reportCategories = new ArrayList<>();

    public List<ReportCategoryResource> getReportCategories() {
        return reportCategories;
    }

    /**
     * Replaces the list reference. If it is given null, the NON_NULL inclusion drops the
     * "categories" key from the JSON.
     */
    public void setReportCategories(List<ReportCategoryResource> reportCategories) {
        this.reportCategories = reportCategories;
    }
}
