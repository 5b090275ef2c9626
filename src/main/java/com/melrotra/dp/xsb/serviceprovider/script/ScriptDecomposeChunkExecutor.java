/*
 * Turns one script job into one child execution task per script. beforeExecution must run first:
 * it stores the session id and the ScriptTaskInfo read from the context under "SCRIPT_TASK_INFO",
 * and consume depends on both. next yields a single placeholder item and then null. process passes
 * that item through unchanged. consume ignores the item and builds the child task list from the
 * script count.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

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
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("scriptPolicyResolveExecutor")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ScriptDecomposeChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(ScriptDecomposeChunkExecutor.class);

	private Long jobsessionId;
	private ScriptTaskInfo taskContext;
	/**
	 * Set by the first next() call, so every later call returns null.
	 */
	private boolean processed = false;

	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public void beforeExecution(TaskContext context) {
		jobsessionId = context.getSessionId();
		// Cast to ScriptTaskInfo without a check, so a different object stored under this key
		// throws ClassCastException here.
		taskContext = (ScriptTaskInfo) context
				.getProperty("SCRIPT_TASK_INFO");

	}

	@Override
	public Object next() {
		Object dummy = null;

		// The returned Object carries no data; it only marks that one item exists.
		if (!processed) {
			processed = true;
			dummy = new Object();
		}

		return dummy;
	}

	@Override
	public Object process(Object item) {
		// do nothing
		return item;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		JobTaskParameters jp;

		// Create child tasks for each xsb script
		for (int index = 0; index < taskContext.getScriptsCount(); index++) {
			jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType("Execute (Script)");
			jp.setTaskName("basicOneStepJob");
			// string resourceId is 'jobSessionId_currentTaskIndex'
			jp.setResourceId(jobsessionId + "_" + index);
			// Each script task gets weight 1, unlike the weight 0 of the decompose task the job
			// executor creates.
			jp.setWeight(1);
			// use Object for ScriptIndex
			jp.setParameter("ScriptIndex", new Integer(index));
			jp.setTaskExecutorType("SCRIPT1_EXECUTE_TASK");
			jobParams.add(jp);
		}

		return jobParams;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterExecution(XSBStatus status) {

	}

}
