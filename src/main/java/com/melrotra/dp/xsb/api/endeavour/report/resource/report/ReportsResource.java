/*
 * Holds one page of reports plus a total; the list assembler stores the current page in reports
 * and the count of all filtered reports in total.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.endeavour.report.commons.PageBaseResourceSupport;
import java.util.List;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportsResource extends PageBaseResourceSupport {
    private List<ReportResource> reports;
    /**
     * A primitive int, so total is always written, as 0 if never set.
     */
    private int total;

    public List<ReportResource> getReports() {
        return reports;
    }

    public void setReports(List<ReportResource> reports) {
        this.reports = reports;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
