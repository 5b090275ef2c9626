/*
 * Runs the framework's before and after hooks for one NetApp recovery task. beforeExecution turns
 * the task type into its chunk type, records the session and policy ids in a RecoveryTaskInfo
 * placed on the task context, and logs the task. afterExecution turns the outcome into an
 * ExecutionResult and into a SummaryTaskInfo that it appends to the job session. Stop and cancel
 * requests between the two hooks only flip flags on the NetAppTaskContext and NetAppJobContext,
 * and afterExecution clears the task-level flags before reading the status. beforeExecution must
 * run first, because it sets the contexts and summary object that later methods dereference.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * RecoveryTaskExecutor is a TaskExecutor that maps NetApp recovery task types to their chunk executor types.
 *
 */
@Component(RecoveryServiceProviderConstants.RECOVERY_TASK_EXECUTOR_BEAN_NAME)
@Scope("prototype")
public class RecoveryTaskExecutor implements TaskExecutor {

    private static final Logger logger = LoggerFactory.getLogger(RecoveryTaskExecutor.class);

    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Created once per instance and filled in by beforeExecution. The same object is put on the
     * task context, so anything reading that property sees these values.
     */
    private RecoveryTaskInfo recoveryTaskInfo;

    /**
     * Fixed at construction. It chooses the chunk type in beforeExecution and whether
     * policy-resolution logging happens in both hooks.
     */
    private String taskType;

    private TaskContext taskContext;

    /**
     * Per-task NetApp context that holds the stopping and cancelling flags, plus the status and
     * result that afterExecution reports.
     */
    private NetAppTaskContext ntc;
    
    private SummaryTaskInfo sti;
    
    /**
     * Job-level NetApp context, which may be null. stop and afterExecution check for null before
     * using it.
     */
    private NetAppJobContext njc;

    /**
     * Constructor
     *
     * @param taskType task type 
     */
    public RecoveryTaskExecutor(String taskType) {
        // The factory passes the requested type through getBean, so each executor instance serves
        // exactly one task type.
        this.taskType = taskType;
        recoveryTaskInfo = new RecoveryTaskInfo();
    }

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        // Both contexts are looked up from the TaskContext here and cached for stop, cancel and
        // afterExecution.
        ntc = NetAppTaskContext.getContext(taskContext);
        // Initialize SummaryTaskInfo data
        this.sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        njc = NetAppJobContext.getContext(taskContext);
        
        // Matches the task type to its chunk type, ignoring case. If no branch matches, the step
        // executor type keeps the value the context already had, and the log line below prints
        // that value.
        if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_RESOLVE);
		}else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
		}else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_RECOVERY)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_IA_VOL_RECOVERY);
		}else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_END)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_IA_VOL_END);
        }else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_CANCEL)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_IA_VOL_CANCEL);
        }else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_IR)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_IA_VOL_IR);
        }else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RV_RECOVERY)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_RV_RECOVERY);
        }
        else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RV_CANCEL)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_RV_CANCEL);
        }else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RF_RECOVERY)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_RF_RECOVERY);
		}else if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RF_CANCEL)) {
            taskContext.setStepExecutorType(RecoveryServiceProviderConstants.CHUNK_TYPE_RF_CANCEL);
		}

        ExecutionResult result = new ExecutionResult();

        // The primitive session id is boxed into the Long field of RecoveryTaskInfo.
        long sessionID = taskContext.getParameters().getJobsessionId();
        recoveryTaskInfo.setSessionId(sessionID);
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        recoveryTaskInfo.setPolicyId(policyDTO.getId());

        LogUtil.jobLog(logger, "Task = (" + taskType + "), Chunk = (" + taskContext.getStepExecutorType()
                + "), Information: Session Id = (" + taskContext.getParameters().getJobsessionId()
                + "), Policy Name = (" + policyDTO.getName() + "), Policy Id = (" + policyDTO.getId().toString() + ")");

		// sources stays null when the spec is null or has no source entry, and the resolution log
		// then reports 0. For example, a spec with a three-element source list logs 3.
		Map<String, Object> policySpec = policyDTO.getSpec();
		List<?> sources = null;
		if(policySpec!=null){
			sources = (List<?>) policySpec.get(RecoveryServiceProviderConstants.POLICY_SPEC_SOURCE);
		}

		// Only the resolve task logs the start of policy resolution.
		if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), sources == null ? 0 : sources.size());
			
		}else if(taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RV_RECOVERY)){
			
		}
		
        // Stored before returning, so the task context carries the info for the rest of the task.
        taskContext.setProperty(RecoveryServiceProviderConstants.RECOVERY_TASK_INFO, recoveryTaskInfo);
        result.setResults(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_RESULT_STARTED));

        return result;
    }

    @Override
    public TaskContext getTaskContext() {
        return taskContext;
    }

    @Override
    public void stop(Map<String, Object> params) {
    	// Stop also marks the job context when one is present. That lets afterExecution tell a
    	// job-wide stop apart from a stop of this task alone.
    	if (njc != null)
        njc.setStopping(true);
    	
        ntc.setStopping(true);
    }

    @Override
    public void cancel(Map<String, Object> params) {
        // Cancel sets only the task-level flag.
        ntc.setCancelling(true);
    }

    @Override
    public void customAction(String actionName, Map<String, Object> params) {
    }

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        // The task-level flags are cleared first. njc's stopping flag is not cleared and is still
        // read below.
        ntc.setCancelling(false);
        ntc.setStopping(false);

        ExecutionResult result = new ExecutionResult();
        if (ntc.getStatus() != null) {
            // If the task status is STOPPED but njc is present and not stopping, only this task
            // was halted, so the result is PARTIAL. Example: after this executor's stop, njc is
            // stopping and STOPPED is reported as is. A STOPPED status reached without that call
            // becomes PARTIAL. With njc null, STOPPED is always reported unchanged.
            if (ntc.getStatus() == XSBStatus.STOPPED && njc != null && !njc.isStopping())
            {
                // Job is still running - change chunk status to PARTIAL
                ntc.setStatus(XSBStatus.PARTIAL);
                result.setStatus(XSBStatus.PARTIAL);
                this.sti.setExecutionResult(XSBStatus.PARTIAL);
            }
            else
            {
                result.setStatus(ntc.getStatus());
                this.sti.setExecutionResult(ntc.getStatus());
            }
        } else {
            // When the task context has no status, the framework's status is used, and a null
            // status becomes UNKNOWN.
            result.setStatus(status == null ? XSBStatus.UNKNOWN : status);
            this.sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
        }


        // A result text set on the task context takes precedence over the localized finished
        // message.
        if (ntc.getResult() != null) {
            result.setResults(ntc.getResult());
        } else {
            result.setResults(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_RESULT_FINISHED));
        }
        
        // Update summary task list information
        try {
            // Appends this task's summary to the job session list under SUMMARY_TASK_INFO. A
            // failure here is only logged as a warning, so the result is still returned.
            this.taskContext.getJobsessionContext().addPropertyToList(
                    "SUMMARY_TASK_INFO", this.sti);
        } catch (Exception e) {
            logger.warn("VmwareRecoverTaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage());
        }
        
        // The resolve task closes its resolution log with the summary, after the summary has been
        // added to the session list.
        if (taskType.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), this.sti);
		}
        return result;
    }
}
