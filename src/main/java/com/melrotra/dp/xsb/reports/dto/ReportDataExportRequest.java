/*
 * Holds one report data export request as three mutable strings: catalog name, supported object
 * name and a JSON filter, and BirtReport.getExportFilters returns a list of these. Nothing is
 * checked or parsed here, so the filter stays raw JSON text and the no-arg constructor leaves all
 * three fields null.
 */
package com.melrotra.dp.xsb.reports.dto;

/**
 * <code>ReportDataExportRequest</code> is a DTO describing a report data export: the catalog name,
 * the supported object name and the JSON filter.
 *
 */
public class ReportDataExportRequest {
    private String catalogName;
    private String supportedObjectName;
    private String jsonFilter;

    public ReportDataExportRequest() {
    }

    /**
     * Arguments are stored in order, and the second one fills supportedObjectName.
     */
    public ReportDataExportRequest(String catalogName, String supportedObject, String jsonFilter) {
        this.catalogName = catalogName;
        this.supportedObjectName = supportedObject;
        this.jsonFilter = jsonFilter;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getSupportedObjectName() {
        return supportedObjectName;
    }

    public void setSupportedObjectName(String supportedObjectName) {
        this.supportedObjectName = supportedObjectName;
    }

    public String getJsonFilter() {
        return jsonFilter;
    }

    public void setJsonFilter(String jsonFilter) {
        this.jsonFilter = jsonFilter;
    }
}
