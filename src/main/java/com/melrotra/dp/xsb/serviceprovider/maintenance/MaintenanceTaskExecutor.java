/*
 * Runs the per-task hooks for maintenance tasks, and the type given to the constructor selects the
 * behaviour. For the resolve type, beforeExecution stores the context and selects the resolve step
 * executor, and afterExecution only marks the job session cancelled when a cancel was requested.
 * For the system-maintenance type, beforeExecution also registers a summary entry and writes a
 * start log, and afterExecution fills in that entry's result, lets a "CLEANUP_TASK_STATUS"
 * property set the status, and writes the end log.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import static com.melrotra.dp.xsb.serviceprovider.maintenance.MaintenanceProviderConstants.CHUNK_TYPE_RESOLVE;
import static com.melrotra.dp.xsb.serviceprovider.maintenance.MaintenanceProviderConstants.CHUNK_TYPE_SYSTEM_MAINTENANCE;
import static com.melrotra.dp.xsb.serviceprovider.maintenance.MaintenanceProviderConstants.TASK_TYPE_RESOLVE;
import static com.melrotra.dp.xsb.serviceprovider.maintenance.MaintenanceProviderConstants.TASK_TYPE_SYSTEM_MAINTENANCE;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("maintenanceTaskExecutor")
@Scope(value= ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MaintenanceTaskExecutor implements TaskExecutor{

	/**
	 * Set only when the type matches resolve or system maintenance; afterExecution reads it
	 * through the job session on the non-maintenance path.
	 */
	private TaskContext taskContext;
	private String taskType;
	/**
	 * Created for every type in beforeExecution, but registered and completed only for
	 * system-maintenance tasks.
	 */
	private SummaryTaskInfo sti;
	 private static final Logger logger = LoggerFactory.getLogger(MaintenanceTaskExecutor.class);
	
	/**
	 * Compared with the task type constants ignoring case.
	 */
	public MaintenanceTaskExecutor(String type) {
		this.taskType = type;
	}
	
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		// Built before the type check from the task id and the task type in the task's parameters.
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		
		if (taskType.equalsIgnoreCase(TASK_TYPE_RESOLVE)) {
			this.taskContext = taskContext;
			taskContext.setStepExecutorType(CHUNK_TYPE_RESOLVE);
		} else if (taskType.equalsIgnoreCase(TASK_TYPE_SYSTEM_MAINTENANCE)) {
			this.taskContext = taskContext;
			taskContext.setStepExecutorType(CHUNK_TYPE_SYSTEM_MAINTENANCE);
			
			JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
		}
		return new ExecutionResult();
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	/**
	 * Stop, cancel and custom actions do nothing here; a cancel shows up only through the job
	 * session check in afterExecution.
	 */
	@Override
	public void stop(Map<String, Object> stopOptions) {
	}

	@Override
	public void cancel(Map<String, Object> cancelOptions) {
	}

	@Override
	public void customAction(String customActionName, Map<String, Object> customOptions) {
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus results) {
		if (taskType.equalsIgnoreCase(TASK_TYPE_SYSTEM_MAINTENANCE)) {
			// Null becomes UNKNOWN so the summary entry and the result always carry a status.
			results = results == null ? XSBStatus.UNKNOWN : results;
			ExecutionResult result = new ExecutionResult();
			result.setResults(results);
			sti.setExecutionResult(results);
			
			// The property sets the result's status and the summary entry while results keeps the
			// passed value: with results null and the property FAILED, results is UNKNOWN, status
			// is FAILED and the summary entry records FAILED.
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (objStatus != null) {
				// Property values that are not an XSBStatus are ignored.
				if (objStatus instanceof XSBStatus) {
					result.setStatus((XSBStatus) objStatus);
					sti.setExecutionResult(result.getStatus());
				}
			}
			
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
			return result;
		} else {
			// On this path the returned result is empty; a cancel request only updates the job
			// session results.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext.getJobsessionContext())) {
				JobAndTaskContextUtils.setJobSessionResults(taskContext.getJobsessionContext(), XSBStatus.CANCELLED);
			}
		}
		return new ExecutionResult();
	}

}
