package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.reports.dto.BirtReport;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.ReportCategoryDir;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportDisplayDir;
import com.melrotra.dp.xsb.reports.dto.ReportFile;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most lookups come in pairs, one taking a BirtReport and one taking a report name; change both
 * signatures together.
 */
public interface ReportHelper {

    /**
     * Retrieves a list of reports.
     *
     * @param loc the locale to query with
     * @return a list of reports
     */
    List<ReportDetail> getReports(Locale loc);


    /**
     * The primitive id can never be null, and this overload returns the locale-specific
     * ReportDetail.
     */
    ReportDetail getReport(Locale loc, long reportId);

    /**
     * The boxed id takes no locale and returns the persistence-level ReportDTO instead of a
     * ReportDetail; the signature admits a null id.
     */
    ReportDTO getReport(Long reportId);



    /**
     * Retrieve report parameter based on groups and already provided parameters.
     * <p>
     * This method retrieve all visible and hidden (hiddenValue) parameters based on existing groups and already provided parameters.
     * </p>
     *
     * @param loc the locale to query with
     * @param birtReport the {@link BirtReport} of interest
     * @return a list containing the report parameters
     */
    List<ReportParameter> getReportParameter(Locale loc, BirtReport birtReport, boolean includeHidden, String applicationName);

    List<ReportParameter> getReportParameter(Locale loc, String name, boolean includeHidden, String applicationName);


    /**
     * Unlike getReportParameter, this form has no includeHidden flag, so callers cannot choose
     * hidden-parameter handling.
     */
    List<ReportParameter> getReportParameters(Locale loc, BirtReport birtReport, String applicationName);

    List<ReportParameter> getReportParameters(Locale loc, String reportName, String applicationName);


    List<ParameterGroup> getParameterGroups(Locale loc, BirtReport birtReport, String applicationName);

    List<ParameterGroup> getParameterGroups(Locale loc, String reportName, String applicationName);


    /**
     * Retrieves child parameters for a group based on already provided value of a parent parameter.
     *
     * @param loc the locale to query with
     * @param birtReport the report of the parent parameter
     * @param parentParameters a list containing the parent parameters
     * @param groupName the child parameters to be retrieved
     * @return a object containing the list of parent parameters and their dependent child parameters
     */
    ReportParameter getChildParameters(Locale loc, BirtReport birtReport, List<ReportParameter> parentParameters, String groupName);

    ReportParameter getChildParameters(Locale loc, String reportName, List<ReportParameter> parentParameters, String groupName);


    List<ReportCategoryDir> getGeneratedReports(Locale loc, String reportName, Date generationDate, Date expirationDate);


    /**
     * Deletes an generated report.
     * 
     * @param loc the locale to query with
     * @param reportFile the {@link ReportFile} of the generated report to be deleted 
     * @return true if report deletion was successful, false if not
     */
    boolean deleteGeneratedReport(Locale loc, ReportFile reportFile);


    boolean deleteDisplayReportDir(Locale loc, ReportDisplayDir reportDir);

    boolean deleteCategoryReportDir(Locale loc, ReportCategoryDir appGroupDir);


    /**
     * The results are untyped Objects, so callers must cast each element themselves.
     */
    List<Object> extractData(Locale loc, String queryString, String queryId);


    /**
     * The signature does not rule out zero or negative day counts.
     */
    void cleanupTask(Locale loc, int days);




}
