/*
 * Runs one recovery task around its chunks. beforeExecution binds the task context, takes the job
 * context (made by the subclass for a stand-alone task, else read from the task context), sets the
 * task's chunk type, logs the task and, for a resolve task, logs the start of policy resolution.
 * stop and cancel set flags on the shared contexts; StepChunkExecutor.next reads the job context's
 * stopping flag. afterExecution clears the flags, settles the final status and result, appends a
 * task summary to the job session and ends with the stand-alone cleanup. The other methods use
 * fields that beforeExecution sets, so it must run first.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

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
import com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppTaskContext;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs one task of a recovery job: it sets the chunk type of the task's type, and at the end
 * reports the task's status and result. A stand-alone task runs without a job context of a job run.
 */
public abstract class RecoveryTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(RecoveryTaskExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * The task type this instance was made for. It is matched ignoring case against the task types
	 * of the chunk types and the resolve and stand-alone checks.
	 */
	private final String taskType;
	private TaskContext taskContext;
	private NetAppTaskContext rtc;
	/**
	 * The job context; stop and afterExecution both allow it to be null.
	 */
	private RecoveryJobContext rjc;
	/**
	 * Summary of this task, made in beforeExecution and given its final status in afterExecution
	 * before it is appended to the job session's list.
	 */
	private SummaryTaskInfo sti;

	/**
	 * RecoveryTaskExecutorInstanceFactory passes the task type to this constructor through its
	 * getBean call.
	 */
	public RecoveryTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	public abstract RecoveryTaskChunkType[] getRecoveryTaskChunkTypes();

	public abstract boolean isResolveTask(String taskType);

	public abstract boolean isStandAloneTask(String taskType);

	/** The job context a stand-alone task runs with. */
	public abstract RecoveryJobContext beforeExecutionStandAlone();

	public abstract void afterExecutionStandAlone();

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		this.rtc = NetAppTaskContext.getContext(taskContext);
		this.sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		// A stand-alone task gets its job context from the subclass, every other task the one held
		// by its task context.
		this.rjc = isStandAloneTask(taskType) ? beforeExecutionStandAlone() : RecoveryJobContext.getContext(taskContext);
		// Every chunk type whose task type matches sets the chunk type, so with several matches
		// the last one wins; "RESOLVE" matches "resolve".
		for (RecoveryTaskChunkType taskChunkType : getRecoveryTaskChunkTypes()) {
			if (taskChunkType.getTaskType().equalsIgnoreCase(taskType)) {
				taskContext.setStepExecutorType(taskChunkType.getChunkType());
			}
		}
		EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
		LogUtil.jobLog(logger, "Task = (" + taskType + "), Chunk = (" + taskContext.getStepExecutorType()
				+ "), Session Id = (" + taskContext.getSessionId() + "), Policy Name = (" + policy.getName()
				+ "), Policy Id = (" + policy.getId() + ")");
		if (isResolveTask(taskType)) {
			Map<String, Object> spec = policy.getSpec();
			// The source count is the size of the spec's "source" list; a missing spec or missing
			// list logs 0.
			List<?> sources = spec != null ? (List<?>) spec.get("source") : null;
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(),
					sources == null ? 0 : sources.size());
		}
		ExecutionResult result = new ExecutionResult();
		result.setResults(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_RESULT_STARTED));
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		// Sets stopping on both contexts; the next call to StepChunkExecutor.next then marks both
		// STOPPED and runs no further step.
		if (rjc != null) {
			rjc.setStopping(true);
		}
		rtc.setStopping(true);
	}

	@Override
	public void cancel(Map<String, Object> params) {
		rtc.setCancelling(true);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// Clears the stop and cancel requests; the status settled below comes from the task
		// context's status, not from these flags.
		rtc.setCancelling(false);
		rtc.setStopping(false);
		ExecutionResult result = new ExecutionResult();
		XSBStatus taskStatus = rtc.getStatus();
		// A task that ended STOPPED while the job was not asked to stop is reported PARTIAL, and
		// that is written back to the task context too. With no status set, the framework's status
		// is used, or UNKNOWN if that is null too.
		if (taskStatus == XSBStatus.STOPPED && rjc != null && !rjc.isStopping()) {
			taskStatus = XSBStatus.PARTIAL;
			rtc.setStatus(taskStatus);
		} else if (taskStatus == null) {
			taskStatus = status == null ? XSBStatus.UNKNOWN : status;
		}
		result.setStatus(taskStatus);
		sti.setExecutionResult(taskStatus);
		// A result a chunk stored in the task context wins over the generic "finished" message.
		result.setResults(rtc.getResult() != null ? rtc.getResult()
				: messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_RESULT_FINISHED));
		try {
			// A failed summary update is only logged; the task's status and result stay as
			// computed.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			logger.warn("Task summary update failed: " + e.getLocalizedMessage());
		}
		if (isResolveTask(taskType)) {
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		}
		// The stand-alone cleanup runs last, after the summary and resolution logs.
		if (isStandAloneTask(taskType)) {
			afterExecutionStandAlone();
		}
		return result;
	}
}
