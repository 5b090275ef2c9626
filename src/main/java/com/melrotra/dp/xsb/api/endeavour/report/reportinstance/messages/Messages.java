package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.messages;

/**
 * Messages defines all additional messages in Reports Module
 *
 */
public enum Messages
{
    /**
     * Messages for Report Instance data model
     */
    REPORT_INSTANCE_SCHEMA_COMMENT,
    /**
     * The view, view-data, export-data and schema titles are looked up per locale when
     * per-instance links are built.
     */
    REPORT_INSTANCE_VIEW_TITLE,
    REPORT_INSTANCE_VIEW_DATA_TITLE,
    REPORT_INSTANCE_EXPORT_DATA_TITLE,
    REPORT_INSTANCE_SCHEMA_TITLE,
    REPORT_INSTANCE_EXPORT_PATH_TITLE,
    REPORT_INSTANCE_EXPORT_FORMAT_TITLE


}
