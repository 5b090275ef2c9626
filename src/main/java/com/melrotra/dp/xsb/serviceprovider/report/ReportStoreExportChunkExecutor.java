/*
 * Runs the store-and-export step of one report run as a chunk executor that yields a single item.
 * beforeExecution copies the run-as user and the ReportTaskInfo stored under "REPORT_TASK_INFO"
 * into fields, so it must run before next and process. next hands out the report instance name
 * once. process then loads the report, logs in as the run user and asks the reports service for
 * per-object export filters. It posts each filter to the catalog service's exportdata action and
 * deletes the login session whether or not the export succeeds. Client HTTP errors and all other
 * failures are logged and rethrown as XSBReportExecutionException.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.reports.dto.ExportRequest;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportPrePostProcessSupport;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportRequest;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.reports.ReportDataActionOption;
import com.melrotra.dp.xsb.service.reports.ReportTaskType;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;
import com.melrotra.dp.xsb.service.reports.Utility;
import com.melrotra.dp.xsb.serviceprovider.report.exception.XSBReportExecutionException;
import com.melrotra.dp.xsb.serviceprovider.report.messages.LogMessages;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestOperations;

/**
 * 
 * ReportStoreExportChunkExecutor will update the report store and data export part
 * for the report run.
 *
 */
@Component("spReportStoreExportChunk")
@Scope("prototype")
public class ReportStoreExportChunkExecutor implements ChunkExecutor
{
	/**
	 * java logger instance
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReportStoreExportChunkExecutor.class);

    /**
     * messageSource
     */
    @Autowired
	private EnumMessageSource messageSource;		
	/**
	 * reportTaskInfo
	 */
	private ReportTaskInfo reportTaskInfo;
	/**
	 * processed
	 */
	private boolean processed = false;
	/**
	 * reportId
	 */
	private Long reportId;
	/**
	 * reportDoc
	 */
	private String reportDoc;
	/**
	 * reportInstanceName
	 */
	private String reportInstanceName;
	/**
	 * User context of user running the task
	 */
	private UserContext runUser;
	
	/**
	 * Authentication service
	 */
	@Autowired
	private AuthService authService;
	/**
	 * reportsServiceFactory
	 */
	@Autowired
	private ReportsServiceFactory reportsServiceFactory;
	
	/**
	 * Catalog API URL.
	 */
	@Autowired
	@Value("#{reportsProps.catalogUrl}")
	private String catalogUrl;	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeExecution(TaskContext context) 
	{
		// The task context must already hold "REPORT_TASK_INFO";
		// ReportTaskExecutor.beforeExecution puts it there and fills the instance name, id and
		// file path for REPORT_STOREEXPORT_TASK.
		runUser = context.getJobsessionContext().getRunAsUserContext();
		reportTaskInfo = (ReportTaskInfo)context.getProperty("REPORT_TASK_INFO");
		reportInstanceName = reportTaskInfo.getReportInstanceName();
		reportId = reportTaskInfo.getReportId();
		reportDoc = reportTaskInfo.getReportInstanceFilePath();
	}

	@Override
	public Object next() 
	{
		// The flag makes this a one-item source: the first call returns the instance name and
		// every later call returns null, which ends the chunk. The bean is prototype-scoped, so
		// each lookup gets a fresh flag.
		if (!processed)
		{
			processed = true;
			return reportInstanceName;
		}
		return null;
	}

	@Override
	public Object process(Object item) 
	{
		// The item is the instance name handed out by next. sessionId stays null until login
		// succeeds, so the finally block deletes only a session that was actually opened.
		String reportInstanceName = (String)item;
		SessionIdentifier sessionId = null;
		try
		{
			//REST call to export the report data
			ReportsService reportsService = reportsServiceFactory.getService();
			ReportDetail reportDetail = reportsService.getReport(reportId);
			//start a new session before we invoke rest APIs
			sessionId = authService.loginAsUser(runUser);		
			// Parameter conversion runs after login because it needs the new session id; it is
			// given an empty override map.
			Utility.convertAndSetParameters(reportDetail, new HashMap<String, Object>(), reportsService, sessionId.getID());
			List<ReportDataExportRequest> requests = reportsService.getExportDataFilters(reportInstanceName, reportDetail);
			// No filters means nothing to export: a warning is logged and the method returns
			// normally, still passing through the finally block that deletes the session.
			if (requests == null || requests.isEmpty())
			{
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NOTHING_TO_EXPORT_PATTERN, new Object[]{reportInstanceName});
				logger.warn(message);
				return new Object();
			}
			exportData(reportInstanceName, requests, reportDetail, reportDoc, createDataOption(reportTaskInfo), sessionId.getID());
		}
		catch (HttpClientErrorException e)
		{
			// HttpClientErrorException is caught first so that a client-error response body can
			// add its description; any other exception gets the generic message.
			throw createReportException(messageSource, e);
		}
		catch (Exception e)
		{
			throw defaultReportException(messageSource, e);
		}
		finally
		{
			if (sessionId != null)
				authService.deleteSession(sessionId);
		}
		return new Object();
	}

	
	/**
	 * Builds the report exception from the REST error response, using its description when present.
	 * @param messageSource
	 * @param e
	 * @return the report execution exception
	 */
	private XSBReportExecutionException createReportException(EnumMessageSource messageSource, HttpClientErrorException e)
	{
		Map<String, String> exceptionMap = null;
		try
		{
			// The response body is parsed as a JSON object, and a body that cannot be read falls
			// back to the generic exception. For example, a body of {"description":"no access"}
			// gives a message carrying both the HTTP error text and "no access".
			exceptionMap = new ObjectMapper().readValue(e.getResponseBodyAsString(), Map.class);
		} 
		catch (IOException e1) 
		{
			return defaultReportException(messageSource, e);
		}	
		if (exceptionMap.containsKey("description"))
		{
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPORT_EXPORT_FAILED_REST, new Object[]{e.getMessage(), exceptionMap.get("description")});
			logger.error(message);
			return new XSBReportExecutionException(message, e);			
		}
		return defaultReportException(messageSource, e);
	}
	
	/**
	 * Builds the generic report export exception.
	 * @param messageSource
	 * @param e
	 * @return the report execution exception
	 */
	private XSBReportExecutionException defaultReportException(EnumMessageSource messageSource, Exception e)
	{
		// Logs the failure under REPORT_EXPORT_FAILED with the exception's message and keeps the
		// original exception as the cause.
		String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPORT_EXPORT_FAILED, new Object[]{e.getMessage()});
		logger.error(message);
		return new XSBReportExecutionException(message, e);		
	}

	@Override
	public List<JobTaskParameters> consume(Object item)
	{
		// Export produces no follow-up task parameters, so the list is always empty.
		return Collections.emptyList();
	}

	/**
	 * Nothing to release here, because process already deletes the login session.
	 */
	@Override
	public void afterExecution(XSBStatus status) 
	{
		
	}
	
	/**
	 * Exports the data filters for REST catalog service.
	 *  
	 * @param reportInstanceName
	 * @param requests
	 * @param reportDetail
	 * @param rptDoc 
	 * @param options 
	 * @param sessionId
	 */
	private void exportData(String reportInstanceName, List<ReportDataExportRequest> requests, ReportDetail reportDetail, String rptDoc, ReportDataActionOption options, String sessionId)
	{
		// The export directory and file type come from createDataOption, that is, from the
		// policy's exportPath and format options.
		String exportPath = options.getExportDirectory();
		String type = options.getType().toString();
		// When no catalog URL has been injected or set, a built-in local catalog address is used
		// instead.
		String catalogUrl = this.catalogUrl == null ? "http://localhost:8082/api/endeavour/catalog" : this.catalogUrl;
		for(ReportDataExportRequest exportReq : requests ){
			//Prepare a request that removes the pre and post Processing parameters
			
			ExportRequest exportRequest = new ExportRequest(String.format("%s_%s", reportInstanceName, exportReq.getSupportedObjectName()), exportPath, type , exportReq.getJsonFilter());
			Object preProcessReturn = null;
			// Requests that support pre/post processing get preProcess before the REST call, and
			// its return value is handed unchanged to postProcess. If the REST call throws,
			// postProcess is skipped and the loop stops at that request.
			if( exportReq instanceof ReportDataExportPrePostProcessSupport )
				preProcessReturn = ( (ReportDataExportPrePostProcessSupport)exportReq).preProcess(exportRequest, reportDetail, Locale.getDefault(),sessionId);
			restExportData(catalogUrl, exportReq.getCatalogName(), exportReq.getSupportedObjectName(), exportRequest, sessionId);
			if( exportReq instanceof ReportDataExportPrePostProcessSupport )
				( (ReportDataExportPrePostProcessSupport)exportReq).postProcess(exportRequest, reportDetail, Locale.getDefault(), preProcessReturn, sessionId);
		}
	}	

	/**
	 * Invokes the catalog service that exports data
	 * @param catalogUrl
	 * @param catalogName
	 * @param supportedObjectName
	 * @param request
	 * @param sessionId
	 */
	private String restExportData(String catalogUrl, String catalogName, String supportedObjectName, ExportRequest request, String sessionId)
	{
		// The URL has the form catalogUrl/catalogName/object?action=exportdata and is posted with
		// headers built from the session id.
		String url =  String.format("%s/%s/%s?action=exportdata", catalogUrl, catalogName , supportedObjectName);
		RestOperations template = new CustomRestTemplate(); 
		HttpEntity<ExportRequest> httpEntity = HttpUtil.getHttpRequestWithHeaders(request, sessionId);
		ResponseEntity<String> responseEntity = template.exchange(url, HttpMethod.POST, httpEntity, String.class, new Object[]{});
		return responseEntity.getBody();
	}

	
	/**
	 * Builds the data action options from the items put in the report run task info.
	 * @param reportTaskInfo
	 * @return the data action options
	 */
	private ReportDataActionOption createDataOption(ReportTaskInfo reportTaskInfo)
	{
		// The store and export flags together pick the ReportTaskType. The format string, which is
		// csv unless the policy set one, is mapped to an XSBExportFileType.
		boolean storeOption = reportTaskInfo.isStoreData();
		boolean exportOption = reportTaskInfo.isExportData();
		String exportType = reportTaskInfo.getExportFileType();
		String exportDirectory = reportTaskInfo.getExportDirectory();
		XSBExportFileType xsbExportFileType = XSBExportFileType.getXSBFileType(exportType);		
		ReportTaskType reportTaskType = ReportTaskType.getReportRunTaskType(storeOption, exportOption);		
		return new ReportDataActionOption(reportTaskType, xsbExportFileType, exportDirectory);
	}
	
	/**
	 * 
	 * @return Catalog REST API URL.
	 */
	public String getCatalogUrl()
	{
		return catalogUrl;
	}
	
	/**
	 * 
	 * @param catalogUrl
	 */
	public void setCatalogUrl(String catalogUrl)
	{
		this.catalogUrl = catalogUrl;
	}

	
}
