/*
 * Task-level executor for one replication task: when its type is
 * NETAPP_PROTECTION_REPLICATION_TASK, the type ReplicationResolveChunkExecutor gives each task it
 * creates, it sets the step executor type to NETAPP_PROTECTION_REPLICATION. stop and cancel log a
 * request and set a flag in the task context, and afterExecution turns those flags and the summary
 * task info's failed and partially successful objects into the final status and result text.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle.replication;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappProtectionReplicationTaskExecutor")
@Scope("prototype")
public class ReplicationTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ReplicationTaskExecutor.class);

	private final String taskType;

	private TaskContext taskContext;
	/**
	 * Both builders are filled by isTaskFailed and isTaskPartial and are never cleared, so each
	 * call to those methods appends again.
	 */
	private final StringBuilder taskFailMessage = new StringBuilder();
	private final StringBuilder taskPartialMessage = new StringBuilder();
	@Autowired
	private EnumMessageSource messageSource;

	public ReplicationTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		ExecutionResult result = new ExecutionResult();
		if (taskType.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_TASK")) {
			taskContext.setStepExecutorType("NETAPP_PROTECTION_REPLICATION");
		}

		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));

		// stop marks a cancel request, which afterExecution reports as STOPPED.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {

		ExecutionResult execResult = new ExecutionResult();

		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);

		// The stop-requested flag, set by cancel, is checked first and wins over the
		// cancel-requested flag, so a task with both flags ends CANCELLED.
		if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
			if (summary != null) {
				summary.setExecutionResult(XSBStatus.CANCELLED);
			}
			execResult.setStatus(XSBStatus.CANCELLED);
			execResult.setResults(XSBStatus.CANCELLED.toString());
		} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			if (summary != null) {
				summary.setExecutionResult(XSBStatus.STOPPED);
			}
			execResult.setStatus(XSBStatus.STOPPED);
			execResult.setResults(XSBStatus.STOPPED.toString());
		} else {

			// isTaskFailed and isTaskPartial both return false when there is no summary, so the
			// summary calls inside these branches always have one.
			if (isTaskFailed()) {
				execResult.setStatus(XSBStatus.FAILED);
				execResult.setResults(taskFailMessage.toString());
				summary.setExecutionResult(XSBStatus.FAILED);
			}

			// Partial overrides failed: with both failed and partial objects the result is PARTIAL
			// with only the partial message. With failed objects alone the else branch copies the
			// FAILED just set on the summary back into the status.
			if (isTaskPartial()) {
				execResult.setStatus(XSBStatus.PARTIAL);
				execResult.setResults(taskPartialMessage.toString());
				summary.setExecutionResult(XSBStatus.PARTIAL);
			} else if (summary != null) {
				execResult.setStatus(summary.getExecutionResult());
			}

		}

		return execResult;
	}

	/**
	 * Returns true if any additional-info entry has a failed object, and appends one type(key) :
	 * value text per failed object, for example VOLUME(v1) : timeout.
	 */
	boolean isTaskFailed() {

		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
		boolean failed = false;

		if (summary != null) {
			List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo();
			for (SummaryTaskInfo.AdditionalInfo info : infos) {
				if (info.getFailedObjects().size() > 0) {
					failed = true;
				}
				for (Map.Entry<String, String> entity : info.getFailedObjects().entrySet()) {
					taskFailMessage
							.append(info.getType() + "(" + entity.getKey() + ") : " + entity.getValue() + "  ");
				}
			}
		}

		return failed;
	}

	/**
	 * Same scan as isTaskFailed, over the partially successful objects and into
	 * taskPartialMessage.
	 */
	boolean isTaskPartial() {

		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);

		boolean partial = false;
		if (summary != null) {
			List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo();
			for (SummaryTaskInfo.AdditionalInfo info : infos) {
				if (info.getPartiallySuccessfulObjects().size() > 0) {
					partial = true;
				}
				for (Map.Entry<String, String> entity : info.getPartiallySuccessfulObjects().entrySet()) {
					taskPartialMessage
							.append(info.getType() + "(" + entity.getKey() + ") : " + entity.getValue() + "  ");
				}
			}
		}

		return partial;
	}

	@Override
	public void cancel(Map<String, Object> params) {

		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));

		// cancel marks a stop request, which afterExecution reports as CANCELLED.
		JobAndTaskContextUtils.setJobStopRequested(taskContext);

	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {

	}
}
