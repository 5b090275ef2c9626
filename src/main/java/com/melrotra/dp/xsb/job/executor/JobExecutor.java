package com.melrotra.dp.xsb.job.executor;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobStats;
import com.melrotra.dp.xsb.job.JobStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;

import java.util.List;

/**
 * Per the resumeExecution comment, a resumed run reuses the JobInfo that already exists instead of
 * creating a new one.
 */
public interface JobExecutor {

	/**
	 * Fixed action name for post-job processing. Any code matching on it must use this exact
	 * string.
	 */
	public static final String POSTJOB_ACTIONNAME = "JobPostProcessingAction";

	public JobTaskParameters createJobTaskParameters(JobsessionContext jobsessionContext);

	public ExecutionResult beforeExecution(JobsessionContext jobsessionContext);

	public JobOptions getJobOptions();

	/**
	 * Resume execution should involve the following steps <br>
	 * 1. Get all the tasks that were processing from last JobInfo <br>
	 * 2. Get all tasks which are not processed and add to task of 1. <br>
	 * 3. No need to get failed tasks from db as next steps would take care <br>
	 * 4. Create tasks based on step 3 and send to workers. <br>
	 * 5. JobIfno is already created, now need to add/insert list of tasks sent
	 * to worker
	 */
	public ExecutionResult resumeExecution(JobsessionContext jobsessionContext);

	public List<JobTaskParameters> createJobTasks(String taskType, int numberOfWorkers);
	
	public JobsessionContext getJobsessionContext();

	public ExecutionResult afterExecution(XSBStatus status);

	public void notify(JobEvent jobEvent);

	/**
	 * The id is a boxed Long, so null can reach implementations through this signature.
	 */
	public JobStatus inquiry(Long jobsessionId);
	
	public JobStats getJobStatistics(JobsessionContext context) ;
}
