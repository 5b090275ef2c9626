package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppTaskContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The resolve task of a recovery job: in one chunk it parses the policy into the job context and
 * fills the context from it, then hands on to the task the policy asks for.
 */
public abstract class RecoveryResolveChunkExecutor implements ChunkExecutor {

	private TaskContext taskContext;
	private boolean isProcessed = false;

	public abstract void parsePolicy();

	public abstract void fillContext();

	/** The task the resolved policy runs next (its name and executor type), or null. */
	public abstract JobTaskParameters getNextTask();

	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
	}

	@Override
	public Object next() {
		return isProcessed ? null : new Object();
	}

	@Override
	public Object process(Object item) {
		isProcessed = true;
		parsePolicy();
		fillContext();
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> tasks = new ArrayList<JobTaskParameters>();
		JobTaskParameters jp = getNextTask();
		if (jp != null && jp.getTaskExecutorType() != null) {
			jp.setJobsessionId(taskContext.getSessionId());
			jp.setTaskName("basicOneStepJob");
			jp.setResourceId(taskContext.getSessionId() + "_" + new Random().nextInt());
			jp.setWeight(1);
			tasks.add(jp);
		}
		return tasks;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		NetAppTaskContext.getContext(taskContext).setStatus(status == null ? XSBStatus.COMPLETED : status);
	}
}
