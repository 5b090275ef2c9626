/*
 * Fills the inherited fields of a TaskContext and reports task progress to the job catalog. update
 * builds a TaskDTO from this task's session and task ids plus the result's results, statistics,
 * percent, properties and actions, and passes it to taskUpdated.
 */
package com.melrotra.dp.xsb.service.jobmanager.context;

import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.repository.JobCatalogManager;
import com.melrotra.dp.xsb.persistence.dto.TaskDTO;

public class TaskContextImpl extends TaskContext {
	
	/**
	 * Must be set before update is called, which uses it without a null check.
	 */
	private JobCatalogManager catalog;
	
	public void setJobCatalogManager(JobCatalogManager catalog) {
		this.catalog = catalog;
	}
	
	public void setJobsessionContext(JobsessionContext context) {
		this.sessionContext = context;
	}

	public void setParameters(JobTaskParameters p) {
		this.parameters = p;
	}
	
	public void update(ExecutionResult result) {
		TaskDTO dto = new TaskDTO();
		dto.setSessionId(this.getSessionId());
		dto.setTaskId(this.getTaskId());
		dto.setResults(result.getResults());
		dto.setStatistics(result.getStatistics());
		dto.setPercent(result.getPercent());
		dto.setProperties(result.getProperties());
		dto.setActions(result.getActions()); 
		this.catalog.taskUpdated(dto);
	}
}
