/*
 * Runs a single-item chunk step that creates the job-trigger association for a protection job.
 * beforeExecution keeps the task context; next hands out one placeholder item and then null;
 * process reads the ProtectionJobHelper stored under JOB_HELPER in the job session context, calls
 * its create method between two job-log messages, and passes the item through; consume produces no
 * follow-on tasks.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappProtectionJobTriggerAssocChunkExecutor")
@Scope("prototype")
public class LifeCycleJobTriggerAssocChunkExecutor implements ChunkExecutor {

	private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

	private static final Logger logger = LoggerFactory.getLogger(LifeCycleJobTriggerAssocChunkExecutor.class);
	private TaskContext taskContext;
	/**
	 * Set on the first call to next so this step hands out exactly one item per instance; the
	 * prototype scope gives each bean request its own flag.
	 */
	private boolean processed = false;

	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private AuthService authService;

	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;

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
	public Object process(Object inItem) {

		// The helper must already be in the job session context under JOB_HELPER before this step
		// runs; the cast value is used directly.
		ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");
		LogUtil.jobLog(logger,
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATE_JOB_TRIGGER_ASSOC));
		jobHelper.create();
		LogUtil.jobLog(logger,
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATE_JOB_TRIGGER_ASSOC_DONE));

		return inItem;
	}

	@Override
	public List<JobTaskParameters> consume(Object unchangedObject) {
		// Returns an empty list, so this step schedules no further tasks.
		return new ArrayList<>();
	}

	@Override
	public void afterExecution(XSBStatus status) {

	}

}
