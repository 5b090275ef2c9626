/*
 * Runs as a single Spring Batch step. It reads an executor id from the job execution context and
 * finds the WorkerTaskExecutor stored under that id in the shared static ExecutorContainer. It
 * runs that executor once and passes every follow-up task it returns to the SBJobManager, which
 * must be set before the step runs.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.executor.WorkerTaskExecutor;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Tasklet implementation over a set of WorkerTaskExecutor on the generic tasklet scheme
 */

@SuppressWarnings("ALL")
public class BasicTasklet implements Tasklet
{
	private static final Logger logger = LoggerFactory.getLogger(BasicTasklet.class);

	private SBJobManager jobMan;

	@Override
	public RepeatStatus execute(StepContribution contrib, ChunkContext context)
	{
		Map<String, Object> execContext = context.getStepContext().getJobExecutionContext();
		// If the job context has no executor id, nothing runs and the step still finishes
		// normally.
		if (execContext.containsKey(JobmanUtil.KEY_EXECUTOR_ID))
		{
			String executorID = (String) execContext.get(JobmanUtil.KEY_EXECUTOR_ID);
			// The cast expects the object stored under this id to be a WorkerTaskExecutor.
			WorkerTaskExecutor exec = (WorkerTaskExecutor) ExecutorContainer.getExecutor(executorID);
			//execute the job
			List<JobTaskParameters> nts = exec.execute();
			for (JobTaskParameters i : nts)
			{
				jobMan.addTask(i);
			}
		}

		// FINISHED tells Spring Batch not to call execute again in this step.
		return RepeatStatus.FINISHED;
	}

	public SBJobManager getJobMan()
	{
		return jobMan;
	}

	public void setJobMan(SBJobManager jobMan)
	{
		this.jobMan = jobMan;
	}

}
