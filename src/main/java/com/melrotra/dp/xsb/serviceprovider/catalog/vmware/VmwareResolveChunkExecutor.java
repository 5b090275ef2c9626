/*
 * Turns the source spec of a VMware task into one vCenter catalog task per vSphere entry, working
 * as a chunk executor with a single item. beforeExecution must run first: it caches the session id
 * and the source-spec map from the VmwareTaskInfo in the context, and consume reads both later.
 * next hands out one placeholder item, process passes it through, and consume ignores it and
 * builds the task list.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(VmwareServiceProviderConstants.SP_VMWARE_RESOLVE_CHUNK)
@Scope("prototype")
public class VmwareResolveChunkExecutor implements ChunkExecutor {

	private Long jobsessionId;
	private VmwareTaskInfo vmwareTaskInfo;
	/**
	 * Guards next so that only its first call returns an item. A new instance starts at false, and
	 * prototype scope gives each lookup its own instance.
	 */
	private boolean processed = false;
	Map<String, PolicySpec> sourceSpec;

	@Override
	public void beforeExecution(TaskContext context) {
		jobsessionId = context.getSessionId();
		vmwareTaskInfo = (VmwareTaskInfo) (context.getProperty(VmwareServiceProviderConstants.VMWARE_TASK_INFO));
		sourceSpec = vmwareTaskInfo.getSourceSpec();		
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
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		int index = 0;
		for (Map.Entry<String,PolicySpec> entry : sourceSpec.entrySet()) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType(VmwareServiceProviderConstants.TASK_NAME_VCENTER_CATLOG);
			jp.setTaskName(VmwareServiceProviderConstants.ONE_STEP_JOB);
			// The resource id joins the session id and a counter taken in map iteration order. For
			// example, session 42 with two entries gives 42_0 and 42_1, and an empty map gives an
			// empty list.
			jp.setResourceId(jobsessionId + "_" + index++);
			jp.setParameter(VmwareServiceProviderConstants.PARAMETER_VSPHERE_ID, entry.getKey());
			jp.setTaskExecutorType(VmwareServiceProviderConstants.TASK_TYPE_VCENTER_CATALOG);
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus jobStatus) {
	}
}
