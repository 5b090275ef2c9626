package com.melrotra.dp.xsb.reports.dto;

import java.util.Locale;

/**
 * An Interface that reports implement if they require any special processing of the report data.
 *
 */
public interface ReportDataExportPrePostProcessSupport {
    /**
     * This method is invoked, immediately before exporting the data.
     * @param exportRequest The export request object for this export.
     * @param reportDetail The report detail object for the report in question.
     * @param locale The locale with which this request was generated.
     * @param successMessageTemplate The success message template for this export request.
     * @return data that is handed to {@link #postProcess(ExportRequest, ReportDetail, Locale, Object, String)}.
     */
    Object preProcess(ExportRequest exportRequest, ReportDetail reportDetail, Locale locale, String successMessageTemplate);
    /**
     * This method is invoked, immediately after exporting the data.
     * @param exportRequest The export request object for this export.
     * @param reportDetail The report detail object for the report in question.
     * @param locale The locale with which this request was generated.
     * @param preCallbackData The data object returned from a call to {@link #preProcess(ExportRequest, ReportDetail, Locale, String)}.
     * @param successMessageTemplate The success message template for this export request.
     */
    void postProcess(ExportRequest exportRequest, ReportDetail reportDetail, Locale locale, Object preCallbackData, String successMessageTemplate);
}
