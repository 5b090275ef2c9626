/*
 * Runs one report as a single-item chunk of a job. beforeExecution fetches the report definition
 * over REST as the run-as user, and next hands out the report name once. process then builds a
 * report document, creates a report instance, renders the chosen formats into a per-job-session
 * directory and grants view and delete rights on the instance; consume queues a store/export task
 * for that instance. The methods share state only through instance fields, so beforeExecution must
 * run first, and process must run before consume. Prototype scope gives each bean lookup its own
 * copy of that state.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.report.exception.XSBReportExecutionException;
import com.melrotra.dp.xsb.serviceprovider.report.messages.LogMessages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.springframework.web.client.RestClientException;

/**
 * Main logic of resolving Report instance and generating render output.
 *
 */
@Component("spReportRunreportChunk")
@Scope("prototype")
public class ReportRunreportChunkExecutor implements ChunkExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(ReportRunreportChunkExecutor.class);
	
	@Autowired
	private EnumMessageSource messageSource;
	
	//Has the report been processed or not.
	private boolean processed = false;
	
	/**
	 * Per-run state set in beforeExecution and process and read by the later calls; nothing resets
	 * these fields.
	 */
	private Long jobsessionId;
	private ReportTaskInfo reportTaskInfo;
	private ReportDTO reportDTO;
	private Object notifications;
	private TaskContext taskContext;
	private ReportInstanceDTO reportInstanceDTO;
	private String reportDoc;
	private UserContext runUser;
	/**
	 * Task-context property under which getReportFromSource stores the localized message when the
	 * report cannot be fetched.
	 */
	public static final String REPORT_NOT_FOUND_MESSAGE_KEY = "REPORT_NOT_FOUND";
	/**
	 * Rights that givePermissions grants to the current principal on each newly created report
	 * instance.
	 */
	public static final String[] REPORT_INSTANCE_RBAC = { "report.view", "report.delete" };
	
	@Autowired
	private AuthService authService;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private ReportsServiceFactory reportsServiceFactory;
	
	/**
	 * Base directory for render output; files land in <home>/output/<jobsessionId>.
	 */
	@Autowired
	@Value("${reports.adhocDesignHome}") 
	private String reportsAdhocDesignHome;
	

	/**
	 * Reads the task info and run-as user from the context and loads the report. If loading fails,
	 * reportDTO stays null and next returns nothing, so process never runs.
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		// taskContext must be set before getReportFromSource, because its failure path writes the
		// not-found message into it.
		taskContext = context;
		jobsessionId = context.getSessionId();
		reportTaskInfo = (ReportTaskInfo) context.getProperty(ReportServiceProviderConstants.REPORT_TASK_INFO);
		runUser = context.getJobsessionContext().getRunAsUserContext();
		reportDTO = getReportFromSource(reportTaskInfo.getSourceUri(),runUser);
		notifications = reportTaskInfo.getNotification();
	}

	/**
	 * Yields the report name once and then null, which ends the chunk; this gives at most one item
	 * per executor.
	 */
	@Override
	public Object next() {
		if (reportDTO == null) {
			return null;
		}
		if (!processed) {
			processed = true;
			return reportDTO.getName(); //returning just name to satisfy framework... but whole DTO is required for processing
		} else {
			return null;
		}
	}

	
	/**
	 * Resolves the report detail, writes a report document and creates an instance from it. It
	 * then renders and grants permissions. Any exception along the way is wrapped in an
	 * XSBReportExecutionException carrying a localized message.
	 */
	@Override
	public Object process(Object item) {
		String reportName=(String) item;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPORT_RUNREPORT_PROCESSING_REPORT, new Object[] {reportName} ));
		try {		
			//resolve report instance
			SessionIdentifier sessionId=(SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
			ReportsService reportsService = reportsServiceFactory.getService();
			Long reportId = reportDTO.getId();
			ReportDetail reportDetail = reportsService.getReport(reportId);
			reportDetail=ReportDetail.customizeProperties(reportDetail);		
			// The finally block deletes the document file on every path, including the early
			// returns below.
			try {
				reportDoc = reportsService.createReportDocument(reportDetail, sessionId.getID());
				if (notifications == null ) { //Notifications is not specified by user
					//if no notification is configured, just run the report to generate report instance. no rendering will be performed.
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPORT_RUNREPORT_RENDER_SKIPPED));
					// Returning here leaves reportInstanceDTO null, so consume queues no
					// store/export task.
					return new Object();
				}
				// A stop request is checked after the document exists, so a stopped task also ends
				// without an instance.
				if (ReportUtils.isTaskStopRequested(taskContext)) {
					String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[] { reportTaskInfo.getDisplayName()});
					logger.info(message);
					return new Object();
				}
				reportInstanceDTO=reportsService.createReportInstance(reportDetail, reportDoc);
			} finally {
				// clean up the runtime disk file
				cleanupFile(reportDoc);
			}
			// Reached only when an instance was created; both the skip and the stop paths return
			// earlier.
			render(reportsService,reportDetail,reportDTO,reportInstanceDTO);
			givePermissions(reportInstanceDTO, authorizationLib, sessionId.getID());
		} catch ( Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPORT_EXEC_FAILED, new Object[] {e.getMessage()});
			throw new XSBReportExecutionException(message, e);
		}
		return new Object();
	}

	/**
	 * A null path is ignored, and only an existing regular file is deleted; directories are left
	 * alone.
	 */
	private static void cleanupFile(String rptDoc) {
		if (rptDoc == null) {
			return;
		}
		File file = new File(rptDoc);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		//create store export job task
		List<JobTaskParameters> jobParams = new ArrayList<>();
		// A follow-up task is queued only when export or store is requested and a report instance
		// was created. Otherwise the list is returned empty.
		if ((reportTaskInfo.isExportData() || reportTaskInfo.isStoreData()) && reportInstanceDTO != null) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			// The task type joins two values with "%s:%s"; an instance named Sales gives "Store
			// Export (Report):Sales".
			jp.setTaskType(String.format(ReportServiceProviderConstants.TASK_NAME_PATTERN,ReportServiceProviderConstants.TASK_NAME_STOREEXPORT,reportInstanceDTO.getName()));
			jp.setTaskName(ReportServiceProviderConstants.ONE_STEP_JOB);
			jp.setTaskExecutorType(ReportServiceProviderConstants.TASK_TYPE_STOREEXPORT);
			// Resource id is the job session id and instance name, for example session 42 and
			// Sales give "42_Sales".
			jp.setResourceId(jobsessionId+"_"+reportInstanceDTO.getName());
			jp.setParameter(ReportServiceProviderConstants.PARAMETER_REPORT_INSTANCE_NAME, new String(reportInstanceDTO.getName()));
			jp.setParameter(ReportServiceProviderConstants.PARAMETER_REPORT_REPORT_ID, new Long(reportDTO.getReportId()));
			jp.setParameter(ReportServiceProviderConstants.PARAMETER_REPORT_REPORTDOC_FILE_PATH, new String(reportDoc));
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
		
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Empty
		
	}
	
	/**
	 * Logs in as the run-as user to get a temporary session, then issues a GET on the URI with its
	 * https scheme rewritten to http. It maps the JSON body into a ReportDTO, which is stored in
	 * the field as well as returned. On a RestClientException it records the not-found message and
	 * returns null; a non-numeric id throws NumberFormatException, which is not caught here. The
	 * temporary session is deleted in finally on every path.
	 */
	private ReportDTO getReportFromSource(String uri, UserContext userId) {
		final SessionIdentifier sessionId = this.authService
				.loginAsUser(userId);
		ReportDef reportDef = null;
		try {
			HttpEntity<Object> request = HttpUtil
					.getHttpRequestWithHeaders(sessionId.getID());
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			final ResponseEntity<ReportDef> response = new CustomRestTemplate()
					.exchange(uri, HttpMethod.GET, request,
							ReportDef.class);
			reportDef = response.getBody();

			reportDTO = new ReportDTO();
			reportDTO.setId(Long.parseLong(reportDef.reportId));
			reportDTO.setName(reportDef.name);
			reportDTO.setCategory(reportDef.category);
			return reportDTO;
		} catch (RestClientException e) {
			final String message = this.messageSource.getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.REPORT_NOT_FOUND, uri);
			this.taskContext.setProperty(
					REPORT_NOT_FOUND_MESSAGE_KEY, message);
			return null;
		} finally {
			this.authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * JSON shape of the fetched report: the "id" field binds to reportId, and unknown fields are
	 * skipped.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class ReportDef {
		@JsonProperty("id")
		String reportId;
		String name;
		String category;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}
	}
	
	/**
	 * Renders each format enabled in the task info and keys the temporary output file by a display
	 * name built from the report name plus an extension, for example "Sales.pdf". It then moves
	 * all outputs into the job-session directory. The three extensions differ, so no entry
	 * overwrites another.
	 */
	private Map<String, String> render(
			ReportsService reportsService, 
			ReportDetail reportDetailObject, 
			ReportDTO reportDTO,
			ReportInstanceDTO reportInstance) 
	{
		final String reportName = reportDetailObject.getReportName();
		
		final Boolean renderPDF = reportTaskInfo.isRenderPdf();
		final Boolean renderEXCEL = reportTaskInfo.isRenderExcel();
		final Boolean renderWORD = reportTaskInfo.isRenderWord();

		final Map<String, String> outputFilesTmp = new HashMap<String, String>();
		
		if (renderPDF) {
			RenderOutput renderOutput = reportsService.renderReport("PDF", reportInstance, null);
			String fileDisplayName = reportName+".pdf";
			outputFilesTmp.put(fileDisplayName, renderOutput.getRenderOutputFileName());
		}
		if (renderEXCEL) {
			RenderOutput renderOutput = reportsService.renderReport("EXCEL", reportInstance, null);
			String fileDisplayName = reportName+".xls";
			outputFilesTmp.put(fileDisplayName, renderOutput.getRenderOutputFileName());
		}
		if (renderWORD) {
			RenderOutput renderOutput = reportsService.renderReport("WORD", reportInstance, null);
			String fileDisplayName = reportName+".doc";
			outputFilesTmp.put(fileDisplayName, renderOutput.getRenderOutputFileName());
		}

		// With home /data/adhoc and session 42, on a system using "/" as separator, this gives
		// /data/adhoc/output/42.
		String reportRenderOutputPath = reportsAdhocDesignHome + File.separator
				+ ReportServiceProviderConstants.REPORT_RENDER_OUTPUT_SUBDIR + File.separator + jobsessionId;
		return moveOutputFilesTo(outputFilesTmp, reportRenderOutputPath);
	}

	/**
	 * Creates the target directory, then renames each file to <dir>/<display name>. It returns
	 * display names mapped to final paths. When a rename fails, it logs the error and keeps the
	 * file's original path in the result.
	 */
	private Map<String, String> moveOutputFilesTo(
			Map<String, String> outputFilesFrom, String toDirectory) 
	{
		Map<String, String> outputFiles = new HashMap<String, String>();
		File reportRenderOutputDir = new File(toDirectory);
		reportRenderOutputDir.mkdirs();
		for (Map.Entry<String, String> entry : outputFilesFrom.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			  
			File fromFile = new File(value);
			String toOutputPath = toDirectory+File.separator+key;
			if (fromFile.renameTo(new File(toOutputPath))) {
				outputFiles.put(key, toOutputPath);
			} 
			else {
				logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPORT_RUNREPORT_RENDER_MOVE_OUTPUTFILE_FAILED,toOutputPath));
				// store the original one
				outputFiles.put(key, value);
			}
		}
		return outputFiles;
	}
	
	/**
	 * The {0,number,#} pattern prints the id without grouping separators, so 12345 yields
	 * "...reportinstance:12345" rather than "12,345".
	 */
	private static String getInstancePath(long instanceId)
	{
		return MessageFormat.format("root:0/reportinstance:0/reportinstance:{0,number,#}", instanceId);
	}
	/**
	 * Sets the authentication context from the session only when none is set, and resets it in
	 * finally only in that case. This leaves a caller's existing context untouched.
	 */
	private static void givePermissions(
			ReportInstanceDTO dto, 
			AuthorizationLib authorizationLib, 
			String sessionId)
	{
		boolean isContextSet =  authorizationLib.isAuthenticationContextSet();
		try {
			if(!isContextSet)
				authorizationLib.setAuthenticationContext(sessionId);
			authorizationLib.givePermissionsToCurrentPrincipal(getInstancePath(dto.getId()), REPORT_INSTANCE_RBAC);
		} finally {
			if(!isContextSet) // reset only if we set in this method
				authorizationLib.resetAuthenticationContext();
		}
	}
}
