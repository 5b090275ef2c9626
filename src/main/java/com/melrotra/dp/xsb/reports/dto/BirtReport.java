package com.melrotra.dp.xsb.reports.dto;

import java.util.List;

import org.eclipse.birt.report.model.api.IResourceLocator;

/**
 * Birt's Report Design Document.
 *
 */
public interface BirtReport {

    /**
     * Returns the Id of the Report.
     * @return id of the Report.
     */
    Long getId();

    /**
     * Sets the Id of the Report.
     * @param id id of the Report.
     */
    void setId(Long id);

    /**
     * Returns the Description defined for the Report in the Birt Report Design Document.
     * @return description of the Report.
     */
    String getDescription();

    /**
     * Returns the Display Name for the Report in the Birt Report Design Document.
     * @return displayName of Report.
     */
    String getDisplayName();

    /**
     * Returns the Category of the Report in the Birt Report Design Document. The category is defined using a Property in the Report Design Document.
     * @return  category of the Report.
     */
    String getCategory();

    /**
     * Returns the Category Display Name of the Report in the Birt Report Design Document.   The CategoryDisplay is defined using a Property in the Report Design Document.
     * @return the category display name of the Report.
     */
    String getCategoryDisplayName();

    /**
     * Returns the Type of the Report in the Birt Report Design Document.
     * @return type of the Report.
     */
    String getType();

    /**
     * Returns the Name of the Report in the Birt Report Design Document.
     * @return name of the Report.
     */
    String getName();

    /**
     * Returns the Help URL of the Report in the Birt Report Design Document.
     * @return helpURL of the Report.
     */
    String getHelpURL();
    /**
     * Returns the data of the Report.
     * @return data of the Report.
     */
    Object getData();

    /**
     * List of supported Export Filters for the report.
     * @return Returns a List of supported Export Filters for the report.
     */
    List<ReportDataExportRequest> getExportFilters(ReportDetail reportDetail, String successMsgTemplate);

    /**
     * Resource Locator that contains all the Resource Information of this Report and the Report Output Documents.
     * @return the resource locator that contains all the resource information of this report and report output documents.
     */
    IResourceLocator getResourceLocator();

    /**
     *  Flag that indicates whether this Report is exportable or not.
     * @return flag indicating whether this Report is exportable or not.
     */
    boolean isExportable();
}
