/*
 * Runs one report request in the background as a FutureTask and records its progress in a Task
 * saved through the TaskHandler under the session id. The callable loads the report detail, runs
 * the report for the four run-report task types, and then exports the data. All three steps run
 * while holding the shared lock object, and each step sets the task status to ERROR, SUCCESS or
 * PARTIAL. After the lock is released, the new instance is authorized and returned as the future's
 * result. When the future finishes, done() removes it from the AsyncExecutor by task id.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.async;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.exception.ExceptionMessageTranslator;
import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidActionException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Authorize;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.service.reports.ReportDataActionOption;
import com.melrotra.dp.xsb.service.reports.ReportTaskType;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;

public class ReportAsyncTask extends FutureTask<Object> {

	private String taskId; 
	private AsyncExecutor asyncExecutor;
	private String sessionId;
	private ReportTaskType taskType;
	private XSBExportFileType exportType;
	private Map <String, Object> inputMap;
	private String filterType;
	private String pageStart;
	private String pageSize;
	private XSBFilterWithOp[] xsbFilterWithOps;
	/**
	 * Set once when the task is constructed, in epoch milliseconds, so callers can tell how long a
	 * task has been waiting or running.
	 */
	private final long creationTime = System.currentTimeMillis();
	private static final Logger logger = LoggerFactory.getLogger(ReportAsyncTask.class);

	/**
	 * Only taskId, asyncExecutor, sessionId, taskType, exportType and inputMap are stored in
	 * fields; every other argument is captured only by the callable.
	 */
	public  ReportAsyncTask(
		final String idStr,
		final Map <String, Object> inputMap,
		final String urlString,
		final ReportCommonHelper reportCommonHelper,
		final AsyncExecutor asyncExecutor,
		final TaskHandler taskHandler,
		final String taskId,
		final Object lock,
		final String sessionId,
		final ReportTaskType taskType,
		final XSBExportFileType type,
		final String filterType,
		final XSBFilterWithOp[] xsbFilterWithOps,
		final String pageStart,
		final String pageSize,
		final ExceptionMessageTranslator excTranslator,
		final String exportPath,
		final Locale locale,
		final Authorize authorize) {

		super(new Callable < Object > () {
			@Override
		    public Object call() throws Exception {
				Task task = new Task();
				task.setId(taskId);
				task.setType(taskType.getType());
				ReportInstanceDTO reportInstanceDTO = null;
				ReportDetail reportDetail = null;
				// Callers that pass the same lock object get their lookup, run and export steps
				// one task at a time; the authorization step below runs outside the lock.
				synchronized (lock) {
					try {
						reportDetail = reportCommonHelper.getReportDetail(idStr, locale);
					}
					catch(XSBException e) {
						// A failed lookup is turned into a localized user message for the request
						// locale, stored as ERROR, and ends the task with a null result, so no
						// report is run.
						String errMsg = excTranslator.createUsermodeException(e, locale,e.getParams() ).getLocalizedMessage();
						task.setCustomStatus(errMsg);
						task.setStatus("ERROR");;
						taskHandler.updateTask(task, sessionId);
						return null;
					}
					try {
						StringBuffer sb = new StringBuffer();
						String resultUrl = null;
						// The result URL is the base URL, a slash and the instance name, so a base
						// of "/api/instances" gives "/api/instances/<name>".
						sb.append(urlString).append("/");
						// Only these four task types run a report; any other type throws
						// XSBInvalidActionException, which the catch below records as ERROR.
						if ( taskType == ReportTaskType.TASK_CATEGORY_RUN_REPORT || taskType == ReportTaskType.TASK_CATEGORY_RUN_REPORT_AND_EXPORT_DATA
								|| taskType ==  ReportTaskType.TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA 
								|| taskType == ReportTaskType.TASK_CATEGORY_RUN_REPORT_STORE_AND_EXPORT_DATA)  {	
							reportInstanceDTO = reportCommonHelper.runReport(reportDetail, inputMap, urlString, locale, sessionId);
							resultUrl = sb.append(reportInstanceDTO.getName()).toString();
							// SUCCESS is only set on the in-memory task here; it is saved after
							// the export step, which may lower it to PARTIAL.
							task.setResult(resultUrl);
							task.setStatus("SUCCESS");
						}
						else  throw new XSBInvalidActionException(taskType.getType(), idStr);
					}
					catch (XSBException e) {
						String errMsg = excTranslator.createUsermodeException(e, locale,e.getParams() ).getLocalizedMessage();
						task.setCustomStatus(errMsg);
						task.setStatus("ERROR");;
						taskHandler.updateTask(task, sessionId);
						return null;
					}
					catch (Exception e) {
						task.setCustomStatus(e.getLocalizedMessage());
						task.setStatus("ERROR");;
						taskHandler.updateTask(task, sessionId);
						return null;
					}	
					
					// now executing export
					try {
						// Export failures do not undo the run: they only lower the status to
						// PARTIAL and keep the result URL already set.
						reportCommonHelper.exportData(new ReportDataActionOption(taskType, type, exportPath), reportInstanceDTO, reportDetail, locale, sessionId);
						
					}
					catch(HttpClientErrorException e) {
						// The status message is taken from the "description" field of the client
						// error's JSON body.
						task.setCustomStatus(ReportAsyncTask.getDescription(e));						
						task.setStatus("PARTIAL");
					}
					catch (XSBException e) {
						String errMsg = excTranslator.createUsermodeException(e, locale,e.getParams() ).getLocalizedMessage();
						task.setCustomStatus(errMsg);
						task.setStatus("PARTIAL");;
						
					}
					catch (Exception e) {
						task.setCustomStatus(e.getLocalizedMessage());
						task.setStatus("PARTIAL");
					}
					// This single save records the final SUCCESS or PARTIAL status together with
					// the result URL.
					taskHandler.updateTask(task, sessionId);
				}
				// Reached only after a successful run, so reportInstanceDTO is set here and
				// becomes the future's result.
				authorize.authorizeInstance(reportInstanceDTO);
				return reportInstanceDTO;
			}
		});
		this.taskId = taskId;
		this.asyncExecutor = asyncExecutor;
		this.sessionId = sessionId;
		this.taskType = taskType;
		this.exportType = type;
		this.inputMap = inputMap;
	}
	
    /**
     * Parses the error response body as a JSON map; for a body of {"description":"Disk full"} it
     * returns "Disk full", and it returns the fixed fallback when parsing fails or the key is
     * absent.
     */
    private static String getDescription(HttpClientErrorException clientException) {
    	Map <String, String> exceptionMap = null;
    	try {
    		exceptionMap = new ObjectMapper().readValue(clientException.getResponseBodyAsString(),Map.class);
    		
    	}
    	catch(IOException e) {
    		return "Export data operation failed.";
    	}
    	if(exceptionMap.containsKey("description"))
    		return exceptionMap.get("description");
    	else return "Export data operation failed.";
    }

	
	public String getSessionId(){
		return this.sessionId;
	}
	
	@Override
	protected void done(){
		logger.info("ReportAyncTask done: " + taskId);
		asyncExecutor.remove(taskId);
	}

	public long getCreationTime() {
		return this.creationTime;
	}

	public ReportTaskType getReportTaskType() {
		return this.taskType;
	}

	public XSBExportFileType getExportFileType() {
		return this.exportType;
	}
	
	/**
	 * Returns the same map reference the constructor received.
	 */
	public Map <String, Object> getInputParameters() {
		return this.inputMap;
	}

	public String getFilterType() {
		return filterType;
	}

	public String getPageStart() {
		return pageStart;
	}

	public String getPageSize() {
		return pageSize;
	}
	
	public XSBFilterWithOp[] getXsbFilterWithOps() {
		return xsbFilterWithOps;
	}
	
	
	
	
}
