/*
 * Serializable view of one report instance, holding identifying text, a file date, a language
 * type, rendered HTML and an RBAC path alongside the links inherited from BaseResourceSupport. It
 * is a plain bean with no logic: each getter returns the field as set, and with NON_NULL inclusion
 * any field left null is dropped from the JSON output.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource;

import java.util.Date;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportInstanceResource extends BaseResourceSupport {
    /**
     * A String, unlike the Long ids that ReportControllerHelper uses for reports.
     */
    private String id;
    private String name;
    private String reportName;
    private String category;
    private Date fileDate;
    private String langType;
    /**
     * Stored and returned as is, and this class neither escapes nor validates it.
     */
    private String html;
    private String rbacPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }
}
