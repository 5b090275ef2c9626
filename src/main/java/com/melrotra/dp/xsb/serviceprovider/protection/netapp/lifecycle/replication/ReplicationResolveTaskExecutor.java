/*
 * Task-level executor for replication resolution: when its task type is
 * NETAPP_PROTECTION_REPLICATION_RESOLVE_TASK it sets the step executor type to
 * NETAPP_PROTECTION_REPLICATION_RESOLVE_CHUNK in beforeExecution, and afterExecution returns a
 * completed result. stop, cancel and customAction do nothing.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle.replication;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappProtectionReplicationTaskResolveExecutor")
@Scope("prototype")
public class ReplicationResolveTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ReplicationResolveTaskExecutor.class);

	private final String taskType;

	private TaskContext taskContext;

	public ReplicationResolveTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		ExecutionResult result = new ExecutionResult();
		// Case-insensitive match; other types leave the context's step executor type as it was.
		if (taskType.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_RESOLVE_TASK")) {
			taskContext.setStepExecutorType("NETAPP_PROTECTION_REPLICATION_RESOLVE_CHUNK");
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
		// COMPLETED is reported whatever status is passed in; the step's own outcome is kept in
		// the summary task info that ReplicationResolveChunkExecutor records.
		execResult.setStatus(XSBStatus.COMPLETED);
		return execResult;
	}

	@Override
	public void cancel(Map<String, Object> params) {

	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {

	}
}
