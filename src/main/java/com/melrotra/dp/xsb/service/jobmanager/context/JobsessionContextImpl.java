/*
 * Fills the inherited fields of a JobsessionContext through setters and reports session progress
 * to the job catalog. update copies the session id and the result's percent, results, properties
 * and actions into a JobsessionDTO and passes it to jobsessionUpdated.
 */
package com.melrotra.dp.xsb.service.jobmanager.context;

import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.repository.JobCatalogManager;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;

import java.util.Map;

public class JobsessionContextImpl extends JobsessionContext {
	
	/**
	 * Transient, so it is not serialized with the context; update needs it set through
	 * setJobCatalogManager first, including after deserialization.
	 */
	private transient JobCatalogManager catalog;
	
	public void setJobCatalogManager(JobCatalogManager catalog) {
		this.catalog = catalog;
	}
	
	public void setSessionId(Long id) {
		this.sessionId = id;
	}

	public void setPolicySnapshot(EndeavourPolicyDTO policy) {
		this.policySnapshot= policy;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
	
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setRerunnable(Boolean rerun) {
		this.rerun = rerun;
	}
	
	public void update(ExecutionResult result) {
		JobsessionDTO dto = new JobsessionDTO();
		dto.setSessionId(this.getSessionId());
		dto.setPercent(result.getPercent());
		dto.setResults(result.getResults());
		dto.setProperties(result.getProperties());
		dto.setActions(result.getActions()); 
		this.catalog.jobsessionUpdated(dto);
	}

	public void setPersistentProperties(Map<String, Object> contextProperties) {
		this.persistentProperties = contextProperties;
	}

}
