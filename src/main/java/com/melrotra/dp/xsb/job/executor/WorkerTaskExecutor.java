package com.melrotra.dp.xsb.job.executor;

import com.melrotra.dp.xsb.job.JobTaskParameters;

import java.util.List;

/**
 * execute returns List<JobTaskParameters>, the same type that ChunkExecutor.consume and
 * JobExecutor.createJobTasks return.
 */
public interface WorkerTaskExecutor  extends TaskExecutor {
	
	/** 
	 * If there is generic implementation is needed to complete the task, depending upon the maximum instances
	 * each 'task' can be completed as normal task. 
	 * 
	 * If a task wants information from all it's instance, it can provide information to divider and can pass that in 
	 * task execution message. Than before consumer related implementation is called.
	 * 
	 * @return List<JobTaskParameters>
	 */
	public List<JobTaskParameters> execute();
	
	

}
