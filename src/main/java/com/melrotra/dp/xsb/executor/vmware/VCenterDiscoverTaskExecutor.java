/*
 * Starts VMware discovery for a job task: beforeExecution wraps the job context in a new
 * VmwareContext and names host discovery as the first step executor type, while afterExecution
 * does nothing.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.task.TaskExecutor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "discoverVcenterTask")
@Scope(value="prototype")
public class VCenterDiscoverTaskExecutor implements TaskExecutor {

	public JobTaskContext beforeExecution(JobParameters params,
			JobContext jobContext) {
		// Each call builds its own context from the job context and returns it as the task
		// context.
		VmwareContext taskContext = new VmwareContext(jobContext);
		taskContext.setStepExecutorType(VmwareChunkExecutorInstanceFactory.AcceptType.VMHOST_DISCOVER.name());
		return taskContext;
	}

	public void afterExecution(JobParameters params, XSBStatus status) {
	}

}
