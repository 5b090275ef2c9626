/*
 * Runs the setup and finish steps around one protection job task whose kind is fixed when the
 * executor is built. beforeExecution stores the task context, creates a summary record, picks the
 * chunk executor type that matches the task type and logs a start message. afterExecution maps
 * stop or cancel flags, failed or partial objects, or the given status onto both that summary
 * record and the returned result. Every later method reads the context and summary record that
 * beforeExecution stores, so it must run first. stop and cancel only log and set a flag in the
 * context, which afterExecution checks before anything else.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Task executor implementation for performing resolve and snapshot tasks
 * steps
 *
 */
@Component("protectionTaskExecutor")
@Scope(value="prototype")
public class ProtectionTaskExecutor implements TaskExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);

	/**
	 * Injected by Spring; it turns message keys into localized job-log text using the locale from
	 * XSBEnv.
	 */
	@Autowired
	private EnumMessageSource messageSource;
	/**
	 * Task type handed in by the factory; every branch compares it case-insensitively, so
	 * "protection_snapshot_task" behaves like the upper-case form.
	 */
	private final String taskType;
	private TaskContext taskContext;
	/**
	 * Summary record created in beforeExecution and registered in the context; the end messages
	 * read its execution result and elapsed time.
	 */
	private SummaryTaskInfo sti;
	/**
	 * Set only by isTaskFailed, as a comma-joined list of failed object values.
	 */
	private String failedMessage;
	
	/**
	 * The factory passes the type through getBean arguments, since the bean is prototype scoped
	 * and has no default constructor.
	 */
	public ProtectionTaskExecutor(final String taskType){
		this.taskType = taskType;
	}
	
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		// The summary takes its type from the context parameters, not from the taskType field.
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		
		// A task type not matched below sets no step executor type but still gets a registered
		// summary record.
		if (taskType.equalsIgnoreCase("PROTECTION_RESOLVE_TASK")) {
			sti.setSubPolicyName(PolicyUtils.getSnapshotPolicyName(taskContext));
            sti.setSubPolicyLabel(PolicyUtils.getSnapshotPolicyLabel(taskContext));
			taskContext.setStepExecutorType("PROTECTION_RESOLVE_CHUNK");
			// The logged count is the number of sub-policies held by the job helper stored under
			// JOB_HELPER in the session context.
			CommonJobLogs.jobLogStartPolicyResolution(logger,
					taskContext.getSessionId(),
					taskContext.getTaskId(),
					((ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER")).getSubPolicies().size());
		} else if (taskType.equalsIgnoreCase("PROTECTION_SNAPSHOT_TASK")) {
			taskContext.setStepExecutorType("PROTECTION_SNAPSHOT_CHUNK");
			displaySnapshotTaskStartMessage();
		} else if(taskType.equalsIgnoreCase("VMWARE_PROTECTION_MAINTENANCE_TASK")){
			taskContext.setStepExecutorType("VMWARE_PROTECTION_MAINTENANCE_CHUNK");
		}else if(taskType.equalsIgnoreCase("PROTECTION_GM_CATALOG_TASK")){
			taskContext.setStepExecutorType("PROTECTION_GM_CATALOG_CHUNK");
		}else if(taskType.equalsIgnoreCase("PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK")){
			taskContext.setStepExecutorType("PROTECTION_CS_REPL_CATALOG_CHUNK");
		}
		// Registration happens after the branch so that every task type has a summary record for
		// afterExecution to update.
		JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
		return new ExecutionResult();
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.JOB_STOP_REQUEST));
		// stop sets the cancel-requested flag, which afterExecution reports as STOPPED.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult execResult = new ExecutionResult();
		
    	// Stop-requested is checked first, so if both flags are set the task ends CANCELLED.
    	if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
    		sti.setExecutionResult(XSBStatus.CANCELLED);
			execResult.setStatus(XSBStatus.CANCELLED);
			execResult.setResults(XSBStatus.CANCELLED.toString());
    	} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext) ) {
    		sti.setExecutionResult(XSBStatus.STOPPED);
			execResult.setStatus(XSBStatus.STOPPED);
			execResult.setResults(XSBStatus.STOPPED.toString());
    	} else if (taskType.equalsIgnoreCase("PROTECTION_RESOLVE_TASK")) {
			// A null status is recorded as UNKNOWN; the returned result's status is left unset for
			// the resolve task.
			sti.setExecutionResult((status == null ? XSBStatus.UNKNOWN : status));
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		} else if (taskType.equalsIgnoreCase("PROTECTION_SNAPSHOT_TASK")) {
			// Any value under SKIP_JOB_POSTSCRIPT marks the snapshot task FAILED, ahead of the
			// object checks.
			if (taskContext.getJobsessionContext().getProperty("SKIP_JOB_POSTSCRIPT")!=null)
			{
				sti.setExecutionResult(XSBStatus.FAILED);
    			execResult.setStatus(sti.getExecutionResult());
    			execResult.setResults("Script failed");
			} else if (isTaskFailed() || isTaskPartial()) {
				execResult.setStatus(XSBStatus.PARTIAL);
				execResult.setResults(failedMessage);
				sti.setExecutionResult(XSBStatus.PARTIAL);
			} else {
    			// The status argument is not used here; the result mirrors what the summary record
    			// already holds.
    			execResult.setStatus(sti.getExecutionResult());
			}
			displaySnapshotTaskEndMessage();
		} else if (taskType.equalsIgnoreCase("VMWARE_PROTECTION_MAINTENANCE_TASK")) {
			// If the context holds an XSBStatus under CLEANUP_TASK_STATUS, it overrides the given
			// status for both the summary and the result. Otherwise the result status stays unset.
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			sti.setExecutionResult((status == null ? XSBStatus.UNKNOWN : status));

			if(objStatus != null && objStatus instanceof XSBStatus )
			{
				execResult.setStatus((XSBStatus)objStatus);
				sti.setExecutionResult(execResult.getStatus());
			}
		} else if(taskType.equalsIgnoreCase("PROTECTION_GM_CATALOG_TASK") ||
		taskType.equalsIgnoreCase("PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK")){
			// Catalog tasks copy the summary's result and ignore the status argument.
			execResult.setStatus(sti.getExecutionResult());
		}else {
			// Any other task type records the given status, or UNKNOWN when it is null, and logs
			// the generic end message.
			sti.setExecutionResult((status == null ? XSBStatus.UNKNOWN : status));
			displayTaskEndMessage();
		}
		return execResult;
	}
	
	
	/**
	 * Stops at the first additional-info entry that has failed objects. It joins only that entry's
	 * values with commas and abbreviates the text to at most 256 characters; for example, values
	 * vm1 and vm2 give "vm1,vm2".
	 */
	private boolean isTaskFailed() {
		for (SummaryTaskInfo.AdditionalInfo ai : sti.getAdditionalInfo()) {
			if (ai.getFailedObjects().size() > 0) {
				failedMessage = StringUtils.join(ai.getFailedObjects().values().iterator(), ",");
				failedMessage = StringUtils.abbreviate(failedMessage, 256);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as any entry has at least one partially successful object.
	 */
	private boolean isTaskPartial () {
		for (SummaryTaskInfo.AdditionalInfo ai : sti.getAdditionalInfo()) {
			if (ai.getPartiallySuccessfulObjects().size() > 0)
				return true;
		}
		return false;
	}
	
	/**
	 * When the session holds a storage workflow name, it is logged in place of the sub-policy
	 * name.
	 */
	private void displaySnapshotTaskStartMessage() {
		String swfName = (String)taskContext.getJobsessionContext().getProperty("storageworkflowname");
		String subPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
		if (swfName != null) {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_SWF_SNAPSHOT_TASK, new Object[]{swfName, taskContext.getTaskId()}));
		} else {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_POLICY_SNAPSHOT_TASK, new Object[]{subPolicyName, taskContext.getTaskId()}));
		}
	}
	
	private void displaySnapshotTaskEndMessage() {
		// The elapsed time comes from the summary record and is formatted by TimeConversionUtil.
		String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
		String swfName = (String)taskContext.getJobsessionContext().getProperty("storageworkflowname");
		String subPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
		if (swfName != null) {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.END_SWF_SNAPSHOT_TASK, new Object[]{swfName, timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
		} else {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.END_POLICY_SNAPSHOT_TASK, new Object[]{subPolicyName, timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
		}
	}
	
	private void displayTaskEndMessage() {
		String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
		String swfName = (String)taskContext.getJobsessionContext().getProperty("storageworkflowname");
		String subPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
		if (swfName != null) {
			// Both branches use the same message key; only the first argument differs.
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), Messages.END_POLICY_TASK, new Object[]{swfName, timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
		} else {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), Messages.END_POLICY_TASK, new Object[]{subPolicyName, timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
		}
	}

	/**
	 * No custom actions are handled; every call is ignored.
	 */
	@Override
	public void customAction(String actionName, Map<String, Object> params) {
	}

	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
		// cancel sets the stop-requested flag, which afterExecution reports as CANCELLED.
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

}
