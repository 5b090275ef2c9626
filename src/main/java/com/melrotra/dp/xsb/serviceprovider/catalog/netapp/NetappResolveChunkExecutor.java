/*
 * Turns a resolve task into catalog sub-jobs. beforeExecution takes the session id and the
 * NetappTaskInfo that NetappTaskExecutor stored under NETAPP_TASK_INFO, so it must run before
 * consume. next hands out one placeholder item and then null, process passes that item through
 * unchanged, and consume builds one JobTaskParameters for each counted source.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("spNetappResolveChunk")
@Scope("prototype")
public class NetappResolveChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(NetappResolveChunkExecutor.class);
	
	private Long jobsessionId;
	/**
	 * Lets next return one placeholder item and null afterwards, so each instance feeds the chunk
	 * exactly once.
	 */
	private boolean processed = false;
	private NetappTaskInfo netappTaskInfo;

    @Autowired private EnumMessageSource messageSource;

	private TaskContext taskContext;
	
	public NetappResolveChunkExecutor() {
	}

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		this.jobsessionId = context.getSessionId();
        this.netappTaskInfo = (NetappTaskInfo)context.getProperty(NetappServiceProviderConstants.NETAPP_TASK_INFO);
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		}
		return null;
	}

	@Override
	public Object process(Object item) {
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item){
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		// create subjobs driven by policy source
		for (int index = 0; index < this.netappTaskInfo.getSubJobsCount(); index++) {
			// With session 42 and two sources this yields resource ids 42_0 and 42_1 carrying
			// JobIndex 0 and 1; in catalog mode NetappTaskExecutor reads JobIndex to pick
			// sources.get(index). A count of 0 returns an empty list.
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(this.jobsessionId);
			jp.setTaskType(NetappServiceProviderConstants.TASK_NAME_EXECUTE);
			jp.setTaskName(NetappServiceProviderConstants.ONE_STEP_JOB);
			jp.setResourceId(jobsessionId+"_"+index);
			jp.setParameter(NetappServiceProviderConstants.PRAMETER_JOB_INDEX, new Integer(index));
			jp.setTaskExecutorType(NetappServiceProviderConstants.TASK_TYPE_CATALOG);
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}
}
