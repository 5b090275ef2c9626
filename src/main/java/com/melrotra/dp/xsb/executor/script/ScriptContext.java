/*
 * Holds per-task state shared by two executors: ScriptTaskExecutor fills in the script and step
 * executor type, and ScriptChunkExecutor reads the script and uses the executed flag so that it
 * hands out a single work item.
 */
package com.melrotra.dp.xsb.executor.script;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;

/*
 * A script job task context
 */
public class ScriptContext implements JobTaskContext {
	
	private JobContext jobContext;
	private String stepExecutorType;
	/**
	 * Starts false; the first ScriptChunkExecutor.next call sets it true, so the script runs once
	 * per context.
	 */
	private boolean executed = false;
	private String script;
	
	public ScriptContext(JobContext jobContext) {
		this.jobContext = jobContext;
	}
	
	public JobContext getJobContext() {
		return this.jobContext;
	}
	
	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getStepExecutorType()
	{
		return stepExecutorType;
	}
	
	public void setStepExecutorType(String type)
	{
		this.stepExecutorType = type;
	}
}
