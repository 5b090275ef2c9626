/*
 * Turns a resolve task into a single snapshot task. beforeExecution records the context and
 * session id, and next gives out exactly one placeholder item, after which it returns null.
 * process hands that item through unchanged, and consume reads the sub-policy type, subtype, name
 * and label from the task parameters. It returns one "Snapshot" task carrying those four values.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("protectionResolveChunkExecutor")
@Scope("prototype")
public class ProtectionResolveChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory
	.getLogger(ProtectionResolveChunkExecutor.class);
	private TaskContext taskContext;
	private Long jobsessionId;
	/**
	 * Flips on the first call to next, so the chunk loop sees exactly one item on this
	 * prototype-scoped instance.
	 */
	private boolean processed = false;

	@Override
	public void beforeExecution(TaskContext context) {
		logger.info("Executing beforeExecution of ProtectionResolveChunkExecutor");
		this.taskContext = context;
		this.jobsessionId = context.getSessionId();
	}

	@Override
	public Object next() {

		if (!processed) {
			processed = true;
			return new Object();
		} else {
			return null;
		}
	}

	@Override
	public Object process(Object item) {
		return item;
	}

	/**
	 * Relies on beforeExecution having stored the task context and session id. A missing parameter
	 * is copied as null.
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {

		String subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");

		String subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");

		String subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
		
		String subPolicyLabel = (String) taskContext.getParameters().getParameter
				("subpolicylabel");
		
		List<JobTaskParameters> jobParams = new ArrayList<>();

		JobTaskParameters jp = new JobTaskParameters();

		jp.setJobsessionId(jobsessionId);
		jp.setTaskType("Snapshot");
		jp.setTaskName("basicOneStepJob");
		// With one snapshot task per session, the id is always the session id followed by "_1",
		// for example "42_1" for session 42.
		jp.setResourceId(jobsessionId + "_" + 1);
		jp.setWeight(1);
		jp.setTaskExecutorType("PROTECTION_SNAPSHOT_TASK");

		jp.setParameter("subpolicyType", subPolicyType);
		jp.setParameter("subpolicySubType", subPolicySubType);
		jp.setParameter("subpolicyName", subPolicyName);
		jp.setParameter("subpolicylabel", subPolicyLabel);

		jobParams.add(jp);

		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {

	}
}
