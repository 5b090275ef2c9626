/*
 * Cleans up logically deleted protection policies one policy per chunk. beforeExecution must run
 * first, since every later call reads the stored task context. On its first call, next() loads
 * every policy under the netapp provider package for the run-as user, then hands them out one at a
 * time. process() cleans only policies flagged as logically deleted and records each failure by
 * policy name. afterExecution turns the failure count into a final FAILED or PARTIAL cleanup
 * status.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.maintenance;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.melrotra.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Fetches all the policies to be cleaned up and cleans up the
 * logically deleted ones, one policy per chunk.
 *
 */
@Component("netappProtectionMaintenanceChunkExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private PolicyUtils policyUtils;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ProtectionCleanupFactory protectionCleanupFactory;

	private List<Policies.Policy> policies;
	
	private TaskContext taskContext;
	
	private ProtectionCleanup protectionCleanup;
	
	private final Map<String, String> failedPolicies = new HashMap<String, String>();
	
	private int totalPolicies = 0;
	
	private boolean policiesObtained = false;
	
	@Override
	public void beforeExecution(TaskContext taskContext) {	
		this.taskContext = taskContext;
	}

	@Override
	public Object next() {

		// Cancellation is checked before each fetch, so a cancelled job gets null, the same result
		// as an exhausted list.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}

		if (!policiesObtained) {
			getPolicesForCleanup();
			policiesObtained = true;
		}

		Policies.Policy policy = null;
		if (policies.size() != 0) {
			// Taking from the front shrinks the list, so each policy is handed out once in load
			// order.
			policy = policies.remove(0);
		}

		return policy;
	}

	@Override
	public Object process(Object input) {
		
		Policies.Policy policy = (Policies.Policy) input;
		
		
		try {
			if (policy.isLogicalDelete()) {
				protectionCleanup.cleanupPolicy(policy, taskContext);
				// The cleanup reports its outcome through this context property; a null status is
				// treated as success.
				final XSBStatus taskStatus = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
				if ((taskStatus != null) && (!taskStatus.equals(XSBStatus.COMPLETED))) {
					// record the failure
					failedPolicies.put(policy.getName(), "");
				}
			}
		} catch (Exception e) {
			// A thrown failure stores the exception message, while a non-COMPLETED status stores
			// an empty string; both count as failures keyed by name, so repeated names count once.
			final String errorMsg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED, new Object[]{policy.getName(), e.getMessage()});
			logger.error(errorMsg);
			logger.info(errorMsg, e);
			failedPolicies.put(policy.getName(), e.getMessage());
		}
		
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object outputFromProcess) {
		// Processing has no output, so no follow-up tasks are produced.
		return null;
	}
	
	@Override
	public void afterExecution(XSBStatus taskStatus) {
		if (failedPolicies.size() != 0) {
			// totalPolicies includes policies that are not logically deleted, so with 5 loaded and
			// 2 deleted ones both failing, 2 != 5 gives PARTIAL.
			if (failedPolicies.size() == this.totalPolicies) {
				// task should end with failed status
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				// task should end with partial completion status
				taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}
	
	/**
	 * Gets the set of policies for cleanup.
	 */
	private void getPolicesForCleanup() {
		this.policies = policyUtils.getAllPolicies("com.melrotra.dp.xsb.serviceprovider.protection.netapp", taskContext.getJobsessionContext().getRunAsUserContext());
		this.protectionCleanup = protectionCleanupFactory.getProtectionCleanup();
		
	    // A null result becomes an empty list, so next() can test its size safely and
	    // totalPolicies becomes 0.
	    if ((policies == null || policies.size() == 0)) {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_POLICIES_TO_CLEANUP));
			this.policies = new ArrayList<Policies.Policy>();
		} else {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NUMBER_POLICIES_TO_CLEANUP, new Object[] {policies.size()}));
		}
	    this.totalPolicies = this.policies.size();
	}
}
