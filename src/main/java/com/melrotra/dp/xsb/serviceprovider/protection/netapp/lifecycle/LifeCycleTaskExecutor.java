/*
 * Task-level executor for the job-trigger association task: when its configured task type is
 * NETAPP_PROTECTION_ASSOCIATE_TRIGGER_TASK it points the task context at the
 * NETAPP_PROTECTION_JOBTRIGGER_ASSOC_CHUNK step executor, and when the step finishes it passes
 * that step's status back unchanged. stop, cancel and customAction do nothing.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappProtectionJobTriggerAssocExecutor")
@Scope("prototype")
public class LifeCycleTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(LifeCycleTaskExecutor.class);

	private final String taskType;

	private TaskContext taskContext;

	/**
	 * The task type is fixed at construction and decides in beforeExecution whether the step
	 * executor type is set.
	 */
	public LifeCycleTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		ExecutionResult result = new ExecutionResult();
		// Matched case-insensitively; for any other type the context keeps whatever step executor
		// type it already had.
		if (taskType.equalsIgnoreCase("NETAPP_PROTECTION_ASSOCIATE_TRIGGER_TASK")) {
			taskContext.setStepExecutorType("NETAPP_PROTECTION_JOBTRIGGER_ASSOC_CHUNK");
		}
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {

	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult execResult = new ExecutionResult();
		// Reports the status that is passed in, so a failed chunk step fails the task.
		execResult.setStatus(status);
		return execResult;
	}

	@Override
	public void cancel(Map<String, Object> params) {

	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {

	}
}
