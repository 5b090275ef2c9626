/*
 * Resolve step of a NetApp file catalog job. beforeExecution reads the node-ID-to-PolicySpec map
 * from the session's persistent properties. next yields one placeholder item and then null,
 * process passes it through unchanged, and consume turns each map entry into a discover task.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("spNetappfileResolveChunkExecutor")
@Scope("prototype")
public class NetappfileResolveChunkExecutor implements ChunkExecutor {

	private Long jobsessionId;
	/**
	 * Makes next produce exactly one item per instance, so the discover task list is built once.
	 */
	private boolean processed = false;
	
	// NODE ID to policy spec map for child discovery tasks
	Map<String, PolicySpec> nodePolicySpecs;

	@Override
	public void beforeExecution(TaskContext context) {
		jobsessionId = context.getSessionId();
		
		// NODE ID to policy spec map for child discovery tasks
		nodePolicySpecs = (Map<String, PolicySpec>) context.getJobsessionContext().getPersistentProperty(
				NetappfileServiceProviderConstants.SPECS_BY_NODE_ID);
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Do nothing
	}

	@Override
	public Object next() {
		if(!processed) {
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
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		
		int index = 0;
		// For session 42 with two entries, the resource IDs are "42_0" and "42_1". The
		// entry-to-suffix pairing follows the map's iteration order, and an empty map returns an
		// empty list.
		for (Map.Entry<String, PolicySpec> entry : nodePolicySpecs.entrySet()) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType(NetappfileServiceProviderConstants.TASK_NAME_DISCOVER);
			jp.setTaskName(NetappfileServiceProviderConstants.ONE_STEP_JOB);
			jp.setResourceId(jobsessionId + "_" + index++);
			jp.setParameter(
					NetappfileServiceProviderConstants.PARAMETER_NODE_ID,
					entry.getKey());
			jp.setTaskExecutorType(NetappfileServiceProviderConstants.TASK_TYPE_DISCOVER);
			jp.setWeight(1);
			jobParams.add(jp);
		}
		
		return jobParams;
	}
}
