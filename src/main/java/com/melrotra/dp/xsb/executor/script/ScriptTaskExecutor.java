/*
 * Builds the ScriptContext for one script step. It copies the "PolicyScript" parameter, which
 * ScriptDecomposeExecutor sets for each step, and records EXECUTE_SCRIPT as the step executor
 * type.
 */
package com.melrotra.dp.xsb.executor.script;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.task.TaskExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("executeScriptTask")
@Scope("prototype")
public class ScriptTaskExecutor implements TaskExecutor {

	private final static Logger logger = LoggerFactory.getLogger(ScriptTaskExecutor.class);

	@Override
	public JobTaskContext beforeExecution(JobParameters jobParams, JobContext jobContext) {
		ScriptContext taskContext = new ScriptContext(jobContext);
		// The cast throws ClassCastException if the parameter holds a value that is not a String.
		taskContext.setScript((String)jobParams.getParameter("PolicyScript"));
		// Uses name() rather than the bean name, because ScriptChunkExecutorInstanceFactory
		// matches on constant names.
		taskContext.setStepExecutorType(ScriptChunkExecutorInstanceFactory.AcceptType.EXECUTE_SCRIPT.name());
		return taskContext;
	}

	@Override
	public void afterExecution(JobParameters jobParams, XSBStatus xsbStatus) {
	}

}
