/*
 * Exposes an executor type string and the JobContext tied to a task.
 */
package com.melrotra.dp.xsb.commons.policy;

public interface JobTaskContext	{

	String getStepExecutorType();
	JobContext getJobContext();
}
