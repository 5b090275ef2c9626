/*
 * Writes each chunk by passing every item to the ChunkExecutor stored in ExecutorContainer under
 * the configured executor id. Every task the executor returns for an item is queued through the
 * SBJobManager.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;

import java.util.List;

import org.springframework.batch.item.ItemWriter;

/**
 * Generic writer implementation over a set of ChunkExecutor on the generic tasklet scheme
 */
@SuppressWarnings({"FieldCanBeLocal", "rawtypes", "unchecked"})
public class BasicWriter implements ItemWriter<Object>
{
	
	private SBJobManager jobman;
	private String executorId;
	
	@Override
	public void write(List<? extends Object> params) throws Exception
	{
		// The executor is looked up again for each chunk, so an updateExecutor call for this id
		// takes effect from the next chunk.
		ChunkExecutor executor = (ChunkExecutor)ExecutorContainer.getExecutor(getExecutorId());
		for (Object p : params )
		{
			List<JobTaskParameters> ll = executor.consume(p);
			for (JobTaskParameters var : ll)
			{
				jobman.addTask(var);
			}
		}
	}

	public void setJobman(SBJobManager jobman)
	{
		this.jobman = jobman;
	}
	
	public SBJobManager getJobMan()
	{
		return this.jobman;
	}
	public String getExecutorId()
	{
		return executorId;
	}
	public void setExecutorId(String executorId)
	{
		this.executorId = executorId;
	}
}
