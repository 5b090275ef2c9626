package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;

/**
 * Task context for VMware executors; holds the job context and the step executor type.
 */
public class VmwareContext implements JobTaskContext {
    /**
     * Null until setStepExecutorType() is called.
     */
    private String stepExecutorType;
    private JobContext jobContext;

    public VmwareContext(JobContext jobContext) {
        this.jobContext = jobContext;
    }

    public JobContext getJobContext() {
        return jobContext;
    }

    public String getStepExecutorType() {
        return stepExecutorType;
    }

    public void setStepExecutorType(String type) {
        stepExecutorType = type;
    }
}
