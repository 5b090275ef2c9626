/*
 * Builds the task-level context for catalog tasks: beforeExecution wraps the incoming job context
 * in a VmwareContext tagged with the VMGUEST_PREINDEX step type, and afterExecution does nothing,
 * so no cleanup runs at task end.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.task.TaskExecutor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup a fresh instance, though this class keeps no fields
 * between calls anyway.
 */
@Component("catalogTask")
@Scope("prototype")
public class CatalogTaskExecutor implements TaskExecutor
{

	/**
	 * Constructor.
	 */
	public CatalogTaskExecutor()
	{
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.executor.task.TaskExecutor#beforeExecution(com.melrotra.dp.xsb.commons.policy.JobParameters, com.melrotra.dp.xsb.commons.policy.JobContext)
	 */
	@Override
	public JobTaskContext beforeExecution(JobParameters jobParams, JobContext jobContext)
	{
		VmwareContext taskContext = new VmwareContext(jobContext);
		// The step type is stored as the enum constant's name string, not the enum value itself.
		taskContext.setStepExecutorType(VmwareChunkExecutorInstanceFactory.AcceptType.VMGUEST_PREINDEX.name());
		// Only the wrapped job context and the step type are set; no node or provider is attached
		// here.
		return taskContext;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.executor.task.TaskExecutor#afterExecution(com.melrotra.dp.xsb.commons.policy.JobParameters, com.melrotra.dp.xsb.commons.policy.XSBStatus)
	 */
	@Override
	public void afterExecution(JobParameters jobParams, XSBStatus status)
	{

	}
}
