/*
 * Declares the report operations: creating, updating and deleting report definitions, and reading
 * their parameters and parameter groups by language. It also covers rendering reports, creating
 * report documents and extracting data. It manages generated report files and their category and
 * display directories. Report instances can be created, listed, read, deleted and fetched by
 * content.
 */
package com.melrotra.dp.xsb.service.reports;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBSorter;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.dto.ReportCategoryDir;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportRequest;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportDisplayDir;
import com.melrotra.dp.xsb.reports.dto.ReportFile;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

public interface ReportsService extends XSBBaseService {
    
    public String createReportDocument(ReportDetail report, String filename);

    public RenderOutput renderReport(String reportName, ReportInstanceDTO instance, String reportType);

    public List<ReportDetail> getReports();

    public ReportDetail getReport(long reportId);
    
    public ReportProperties getReportProperties(String reportName);

    public ReportParameter getChildParameters(ReportDetail report, List<ReportParameter> parameters, String parameterName);

    /**
     * Looks up generated reports under a path within a date range. The three delete calls that
     * follow return their outcome as a boolean.
     */
    public List<ReportCategoryDir> getGeneratedReports(String pathName, Date dateMin, Date dateMax);
    public boolean deleteGeneratedReport(ReportFile reportFile);
    public boolean deleteDisplayReportDir(ReportDisplayDir displayReportDir);
    public boolean deleteCategoryReportDir(ReportCategoryDir categoryReportDir);

    public List<ReportParameter> getReportParameters(ReportDetail report, String lang);

    public List<ParameterGroup> getReportParameterGroups(ReportDetail report, String lang);

    public Long createReport(ReportDetail reportDetails);

    public void deleteReport(Long reportId);

    public void updateReport(ReportDetail report);

    /**
     * Takes an int report id, whereas getReport uses long and createReport and deleteReport use
     * Long, so callers may need to convert.
     */
    public void cleanupTask(int reportId);

    public List<Object> extractData(String reportName, String language);
    
    public ReportInstanceDTO createReportInstance(ReportDetail report, String generationType);
    
    public List<ReportDataExportRequest> getExportDataFilters(String paramName, ReportDetail requestedReport);

    /**
     * Filters and sorters arrive as arrays, and the paging start and count arrive as strings
     * rather than numbers.
     */
    public List<ReportInstanceDTO> listReportInstance(String reportName, XSBFilterWithOp[] filters, XSBSorter[] sorters, String startRecord, String recordCount);

	/**
	 * Deletes the instances of a report that match the given filters, and takes no sorter or
	 * paging arguments.
	 */
	public void deleteReportInstance(String reportName, XSBFilterWithOp[] filters);

	public ReportInstanceDTO readReportInstanceByName(String reportName);

	public void deleteReportInstanceByName(String reportName);
	
	public String getDefaultExportPath();

	/**
	 * Returns the same instance's contents either whole as a byte array or, through the next
	 * method, as an input stream.
	 */
	public byte[] readReportInstanceContents(ReportInstanceDTO reportInstance);

	public InputStream getReportInstanceContentsInputStream(ReportInstanceDTO reportInstance);
}
