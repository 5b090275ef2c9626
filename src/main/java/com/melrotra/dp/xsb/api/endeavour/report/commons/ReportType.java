package com.melrotra.dp.xsb.api.endeavour.report.commons;

/**
 * A canned report ships with the product; a custom report is made by a user from a canned one.
 */
public enum ReportType {
    cannedReport,
    customReport
}
