/*
 * Prepares one report policy task before its chunk step runs and records its outcome afterwards. A
 * static factory builds an instance for a task type, and beforeExecution picks the chunk executor
 * type from that type. For every type except maintenance, beforeExecution also reads the policy
 * snapshot's source, option and notification entries into a ReportTaskInfo and stores it in the
 * task context as "REPORT_TASK_INFO". stop sets a "stoptask" flag, which afterExecution checks
 * through ReportUtils. afterExecution turns the final status, a maintenance cleanup status or a
 * report-not-found message into the ExecutionResult and the job log.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.report.messages.LogMessages;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReportTaskExecutor to execute the report policy tasks
 *
 */
public class ReportTaskExecutor implements TaskExecutor
{

	/**
	 * Task context
	 */
	private TaskContext taskContext;
	/**
	 * taskType. different report task use different property from the policy snapshot.
	 */
	private String taskType;
	/**
	 * messageSource
	 */
	private EnumMessageSource messageSource;
	/**
	 * reportTaskInfo
	 */
	private ReportTaskInfo reportTaskInfo = new ReportTaskInfo();
	
	/**
	 * Summary of this task (node name and result) that is created in beforeExecution and added to
	 * the job session's "SUMMARY_TASK_INFO" list in afterExecution, so beforeExecution must run
	 * first.
	 */
	private SummaryTaskInfo sti;
	
	/**
	 * default csv format
	 */
	private static final String DEFAULT_FORMAT = "csv";
	
	/**
	 * logger - Java logger instance.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReportTaskExecutor.class);
	
	/**
	 * Private, so instances come only from createReportTaskExecutor.
	 */
	private ReportTaskExecutor(String taskType, EnumMessageSource messageSource)
	{
		this.taskType = taskType;
		this.messageSource = messageSource;
	}
	
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) 
	{
		this.taskContext = taskContext;
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
	
		// Task type names match case-insensitively. The maintenance task returns here without
		// reading the policy snapshot or storing REPORT_TASK_INFO. Any unlisted type sets no
		// executor type but still continues below.
		if (taskType.equalsIgnoreCase("REPORT_RESOLVE_TASK"))
			taskContext.setStepExecutorType("REPORT_RESOLVE_CHUNK");
		else if (taskType.equalsIgnoreCase("REPORT_EXECUTE_TASK")) 
			taskContext.setStepExecutorType("REPORT_RUNREPORT_CHUNK");
		else if (taskType.equalsIgnoreCase("REPORT_STOREEXPORT_TASK"))
			taskContext.setStepExecutorType("REPORT_STOREEXPORT_CHUNK");
		else if (taskType.equalsIgnoreCase("REPORT_MAINTENANCE_TASK"))
		{
			taskContext.setStepExecutorType("REPORT_MAINTENANCE_CHUNK");
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
			return result;
		}

     	EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		Map<String, Object> policySpec =  policyDTO.getSpec();
		// The policy spec is a loosely typed map: "source" is a list of report entries, "option"
		// is a map of flags and "notification" is a list.
		List<PolicySpecReportSource> sources = (List<PolicySpecReportSource>)policySpec.get("source");
		Map<String, Object> options = (Map<String, Object>)policySpec.get("option");
		List<Object> notifications = (List<Object>)policySpec.get("notification");
		
		if (taskType.equalsIgnoreCase("REPORT_RESOLVE_TASK"))
		{				
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), sources.size());
			reportTaskInfo.setReportsCount(sources.size());			
		}
		else if (taskType.equalsIgnoreCase("REPORT_EXECUTE_TASK"))
		{
			// ReportIndex selects which policy source this execute task runs; each source entry is
			// read as a map with "href" and "name" keys.
			Integer reportIndex = (Integer)taskContext.getParameters().getParameter("ReportIndex");
			Map<String, Object> report = (Map<String, Object>)sources.get(reportIndex);
			// The render flags are unboxed straight from the options map, so each must be present
			// as a Boolean.
			reportTaskInfo.setRenderPdf((Boolean)options.get("renderPdf"));
			reportTaskInfo.setRenderWord((Boolean)options.get("renderWord"));
			reportTaskInfo.setRenderExcel((Boolean)options.get("renderExcel"));
			setStoreExportOptions(reportTaskInfo, options);
			
			String sourceUri = (String)report.get("href");
			String sourceName = (String)report.get("name");

			sti.setNodeName(sourceName);
			
			//set the user readable information       		
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), Messages.START_POLICY_TASK, new Object[]{sourceName, taskContext.getTaskId()}));
			reportTaskInfo.setSourceUri(sourceUri);
			reportTaskInfo.setNotification(notifications);
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.REPORT_RUNREPORT_TASK_INFORMATION, new Object[]{sourceName, sourceUri}));
		}
		else if (taskType.equalsIgnoreCase("REPORT_STOREEXPORT_TASK"))
		{				
			setStoreExportOptions(reportTaskInfo, options);
			String reportInstanceName = (String)taskContext.getParameters().getParameter("ReportInstanceName");
			reportTaskInfo.setReportInstanceName(reportInstanceName);
			// ReportId is converted through its string form, so an Integer 42 and the string "42"
			// both yield 42L.
			reportTaskInfo.setReportId(new Long(taskContext.getParameters().getParameter("ReportId").toString()));
			reportTaskInfo.setReportInstanceFilePath((String)(taskContext.getParameters().getParameter("ReportDocPath")));
			sti.setNodeName(reportInstanceName);
		}
		this.taskContext.setProperty("REPORT_TASK_INFO", reportTaskInfo);
				 
		return result;
	}
	
	private static void setStoreExportOptions(ReportTaskInfo reportTaskInfo, Map<String, Object> options)
	{
		// Missing keys fall back to defaults: no export, csv format, no export directory and no
		// storing. Options holding only {"export": true} give export on, csv, a null directory and
		// store off.
		reportTaskInfo.setExportData(options.containsKey("export") ? (Boolean)options.get("export") : false);
		reportTaskInfo.setExportFileType(options.containsKey("format") ? (String)options.get("format") :  DEFAULT_FORMAT);
		reportTaskInfo.setExportDirectory(options.containsKey("exportPath") ? (String)options.get("exportPath"): null);
		reportTaskInfo.setStoreData(options.containsKey("store") ? (Boolean)options.get("store") : false);
	}
	
	/**
	 * 
	 * @return TaskContext
	 */
	public TaskContext getTaskContext()
	{
		return taskContext;
	}	
	
	@Override
	public void cancel(Map<String, Object> params) 
	{

	}

	@Override
	public void customAction(String actionName, Map<String, Object> params)	{

	}

	@Override
	public void stop(Map<String, Object> params) 
	{
		// Stopping only sets a flag in the task context; afterExecution reads it back through
		// ReportUtils.isTaskStopRequested, which parses the value as a boolean.
		String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOP_REQUESTED, new Object[]{reportTaskInfo.getDisplayName()});
		logger.info(message);
		taskContext.setProperty("stoptask", true);		
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) 
	{		
		// A null status is recorded as UNKNOWN, so the summary and the end log always carry a
		// value.
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);

		sti.setExecutionResult(status);
		try {
			// A failure to add the summary is only logged, so it cannot change the task's result.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} 
		catch (Exception e) {
			logger.warn("ReportTaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage());	
		}
			
		// A requested stop replaces the reported status with STOPPED. A later maintenance cleanup
		// status or a REPORT_NOT_FOUND entry can replace it again.
		if (ReportUtils.isTaskStopRequested(taskContext))
		{
			sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
			result.setResults("Stopped");
		}

		if(taskType.equalsIgnoreCase("REPORT_MAINTENANCE_TASK"))
		{
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			if(objStatus != null && objStatus instanceof XSBStatus){
				result.setStatus((XSBStatus) objStatus);
				sti.setExecutionResult(result.getStatus());
			}
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
			return result;
		}
			
		// A REPORT_NOT_FOUND property in the task context fails the task, makes its message the
		// result and skips the usual end-of-task log.
		if(taskContext.getProperties().containsKey("REPORT_NOT_FOUND"))
		{
			//set Error
			String message = (String)taskContext.getProperty("REPORT_NOT_FOUND");
			result.setStatus(XSBStatus.FAILED);
			result.setResults(message);
			LogUtil.jobLog(logger,message);
			return result;
		}
		// Resolve tasks log the end of policy resolution; every other task type logs the node
		// name, elapsed time and result.
		if(taskType.equalsIgnoreCase("REPORT_RESOLVE_TASK")) 
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		else
			//set the user readable information
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), Messages.END_POLICY_TASK, new Object[]{sti.getNodeName(), sti.getElapsedTime(), sti.getExecutionResult().toString(), taskContext.getTaskId()}));

		return result;	
	}	
	
	public static TaskExecutor createReportTaskExecutor(String taskType, EnumMessageSource messageSource)
	{
		return new ReportTaskExecutor(taskType, messageSource);
	}
	
	/**
	 * PolicySpecReportSource contains the report source information 
	 *
	 */
	static class PolicySpecReportSource{
		String href;
		String name;
		String id;
		Object tags;
	};
	
	/**
	 * PolicySpecReportNotification contains the report notification information
	 *
	 */
	static class PolicySpecReportNotification{
		String href;
		String type;
		List<String> recipients;
	};
}
