/*
 * Declares task-executor hooks: setup from a TaskContext and completion with an XSBStatus, each
 * returning an ExecutionResult, plus stop, cancel and named actions taking an options map.
 */
package com.melrotra.dp.xsb.job.executor;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.Map;

public interface TaskExecutor {

	public ExecutionResult beforeExecution(TaskContext context);

	public TaskContext getTaskContext();

	public void stop(Map<String, Object> options);
	
	public void cancel(Map<String, Object> options);
	
	public void customAction(String action, Map<String, Object> options);

	public ExecutionResult afterExecution(XSBStatus status);
}
