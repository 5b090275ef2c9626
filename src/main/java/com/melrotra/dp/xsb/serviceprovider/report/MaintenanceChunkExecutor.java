package com.melrotra.dp.xsb.serviceprovider.report;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceChunkHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each task its own instance, so the policy list, failure map and total are
 * never shared between runs.
 */
@Component("spReportMaintenanceChunk")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {
	
	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);
	
	@Autowired
	private EnumMessageSource messageSource;
    
    @Autowired
    private MaintenanceChunkHelper maintenanceChunkHelper;
    
    /** The policies. */
	private List<Policies.Policy> policies;
	
	/** The task context. */
	private TaskContext taskContext;

	/** The failed policies. */
	private final Map<String, String> failedPolicies = new HashMap<String, String>();
	
	/** The total policies. */
	private int totalPolicies = 0;
	

    /**
	 * Fetch all the report policies.
	 * 
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#beforeExecution(com.melrotra.dp.xsb.job.TaskContext)
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		JobsessionContext jobSession = taskContext.getJobsessionContext();
		
		this.policies = maintenanceChunkHelper.getPolicies("serviceprovider.report",
                "Report", jobSession.getRunAsUserContext());
		// With no policies totalPolicies stays 0 and afterExecution sets no status, since nothing
		// can fail.
		if (this.policies.size() == 0) {
			return;
		}
		this.totalPolicies = this.policies.size();
	}

	/**
	 * Fetch the policies one by one from the list of report policies.
	 * 
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#next()
	 */
	@Override
	public Object next() {
		Policies.Policy policy = null;
		if (this.policies.size() != 0) {
			// Removing from the head hands out each policy once, in list order, and the list is
			// used up as it goes.
			policy = this.policies.remove(0);
		}
		// Null once every policy has been handed out.
		return policy;
	}

	/**
	 * Clean up the given policy and record it as failed if the cleanup did not complete.
	 * 
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#process(java.lang.Object)
	 */
	@Override
	public Object process(Object input) {
		Policies.Policy policy = (Policies.Policy) input;
		
		try {
			maintenanceChunkHelper.cleanup(policy, null, taskContext);
			XSBStatus status = (XSBStatus) this.taskContext
					.getProperty("CLEANUP_TASK_STATUS");
			// A missing status is not counted as a failure. Only a non-null status other than
			// COMPLETED is.
			if (status!= null && !status.equals(XSBStatus.COMPLETED)) {
				this.failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = "Failed to cleanup the policy : name(" + policy.getName() + ") reason(" + e.getMessage() + ").";
			logger.error(message);
			logger.info(message, e);
			// Keyed by policy name, so two failures under the same name count once.
			this.failedPolicies.put(policy.getName(), e.getMessage());
		}

		return null;
	}

	/**
	 * No implementation in consume, as there is no item splitting during the
	 * job execution.
	 * 
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#consume(java.lang.Object)
	 */
	@Override
	public List<JobTaskParameters> consume(Object output) {
		return null;
	}

	/**
	 * Update the task context property indicating whether the cleanup task was
	 * successful or not. The failed policy list is used to determine the status.
	 * 
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#afterExecution(com.melrotra.dp.xsb.commons.policy.XSBStatus)
	 */
	@Override
	public void afterExecution(XSBStatus taskStatus) {
		// All failed gives FAILED and some failed gives PARTIAL, e.g. 2 of 5 failed is PARTIAL.
		// With none failed, the property keeps whatever the last cleanup left.
		if (this.failedPolicies.size() != 0) {
			if (this.failedPolicies.size() == this.totalPolicies) {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}
}
