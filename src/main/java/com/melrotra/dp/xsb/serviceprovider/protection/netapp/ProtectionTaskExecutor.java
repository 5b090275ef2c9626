/*
 * Runs the framework's task lifecycle for NetApp protection tasks whose type is passed to the
 * constructor. beforeExecution keeps the TaskContext and picks the chunk type the task's steps run
 * as. stop and cancel mark that same context through JobAndTaskContextUtils, and afterExecution
 * reads those marks and the task's SummaryTaskInfo to decide the final status. beforeExecution
 * must therefore run before stop, cancel or afterExecution, which all use the stored context. The
 * bean is prototype-scoped, so each getBean call yields a new executor with its own failedMessage.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Base task executor for Protection service provider.
 */
@Component(ProtectionServiceProviderConstants.PROTECTION_TASK_EXECUTOR_BEAN_NAME)
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProtectionTaskExecutor implements TaskExecutor {

    private final static Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);

    private final String taskType;

    private TaskContext taskContext;

	/**
	 * Comma-joined failure text of at most 256 characters; it is set only by isTaskFailed and used
	 * as result text in afterExecution.
	 */
	private String failedMessage;

    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Spring calls this with the extra argument passed to getBean by
     * ProtectionTaskExecutorInstanceFactory, which is the task type string.
     */
    public ProtectionTaskExecutor(String taskType) {
        this.taskType = taskType;
    }

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        ExecutionResult result = new ExecutionResult();

        // The task type is matched case-insensitively. A type not listed here leaves the step
        // executor type unset and still returns an empty result.
        if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_RESOLVE);
        } else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE_SP)) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE_SP);
        } else if (taskType.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")) {
            taskContext.setStepExecutorType("PRE_AND_POST_SNAP_CHUNK");
        } else if (taskType.equalsIgnoreCase("NETAPP_PROTECTION_SNAPSHOT_TASK")) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_SNAPSHOT);
        } else if(taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
            // Only maintenance tasks get a SummaryTaskInfo here. For other types, afterExecution
            // uses whatever summary the context already holds.
            JobAndTaskContextUtils.addSummaryTaskInfo(taskContext,
                    new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType()));
    	}

        return result;
    }

    @Override
    public TaskContext getTaskContext() {
        return taskContext;
    }

    @Override
    public void stop(Map<String, Object> params) {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
        // stop marks the job as cancel-requested, which afterExecution reports as STOPPED; cancel
        // below uses the opposite pairing.
        JobAndTaskContextUtils.setJobCancelRequested(taskContext);
    }

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        ExecutionResult execResult = new ExecutionResult();
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        // Without a summary, the returned result carries no status at all.
        if (summary == null) {
            return execResult;
        }
    	// The order of checks sets precedence: a stop mark (set by cancel) wins over a cancel mark
    	// (set by stop), and both win over failed or partial objects.
    	if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
            summary.setExecutionResult(XSBStatus.CANCELLED);
            execResult.setStatus(XSBStatus.CANCELLED);
            execResult.setResults(XSBStatus.CANCELLED.toString());
        } else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            summary.setExecutionResult(XSBStatus.STOPPED);
            execResult.setStatus(XSBStatus.STOPPED);
            execResult.setResults(XSBStatus.STOPPED.toString());
        } else if (isTaskFailed() || isTaskPartial()){
            // Resolve tasks report FAILED for either failed or partially successful objects, while
            // every other type reports PARTIAL. For example, a snapshot task with one failed
            // object ends PARTIAL.
            if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)
                    || taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE_SP)) {
                execResult.setStatus(XSBStatus.FAILED);
                execResult.setResults(failedMessage);
                summary.setExecutionResult(XSBStatus.FAILED);
            } else {
                execResult.setStatus(XSBStatus.PARTIAL);
					execResult.setResults(failedMessage);
                summary.setExecutionResult(XSBStatus.PARTIAL);
			}
		} else if(taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)){
            // The summary takes the framework's status, or UNKNOWN when that is null. It is then
            // overridden when the context holds an XSBStatus under CLEANUP_TASK_STATUS; without
            // that property the returned result gets no status.
            Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
            summary.setExecutionResult((status==null) ?  XSBStatus.UNKNOWN : status);

            if(objStatus != null && objStatus instanceof com.melrotra.dp.xsb.commons.policy.XSBStatus){
            	execResult.setStatus((com.melrotra.dp.xsb.commons.policy.XSBStatus)objStatus);

                    summary.setExecutionResult(execResult.getStatus());
                }

            } else if (summary != null){
                // Other task types return the result already recorded in the summary.
                execResult.setStatus(summary.getExecutionResult());
            }

        return execResult;
    }

    @Override
    public void cancel(Map<String, Object> params) {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
        // cancel sets the stop-requested mark, so a cancelled task ends CANCELLED in
        // afterExecution.
        JobAndTaskContextUtils.setJobStopRequested(taskContext);
    }

    @Override
    public void customAction(String actionName, Map<String, Object> params) {

    }
    
    /**
     * Checks whether any failed objects in the taskcontext
     * @return
     */
    boolean isTaskFailed()
    {
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        if(summary!=null){
            List<SummaryTaskInfo.AdditionalInfo> additionalInfoList = summary.getAdditionalInfo();
    	    // Stops at the first AdditionalInfo with failed objects, so only that entry's messages
    	    // are joined; failures "timeout" and "no space" become "timeout,no space". abbreviate
    	    // keeps text over the limit within 256 characters, ending it with "...".
    	    for (SummaryTaskInfo.AdditionalInfo info : additionalInfoList) {
                if (info.getFailedObjects().size() > 0) {
                    this.failedMessage = StringUtils.join(info.getFailedObjects().values().iterator(), ",");
                    // Truncate error message to 256 characters
                    this.failedMessage = StringUtils.abbreviate(this.failedMessage, 256);
        	        return true;
        	    }
        	}
        }
    	return false;
    }

	boolean isTaskPartial()
	{
		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        if (summary != null) {
		List<SummaryTaskInfo.AdditionalInfo> additionalInfoList = summary.getAdditionalInfo();
		for (SummaryTaskInfo.AdditionalInfo info : additionalInfoList) {
			// Returns true as soon as any AdditionalInfo lists a partially successful object, and
			// false when there is no summary.
			if (info.getPartiallySuccessfulObjects().size() > 0)
				return true;
        }

    }
		return false;
	}
	
}
