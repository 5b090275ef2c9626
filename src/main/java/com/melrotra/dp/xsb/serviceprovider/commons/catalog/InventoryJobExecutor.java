/*
 * Provides the shared lifecycle for inventory jobs. createJobTaskParameters reads the policy's
 * thread limit and the session's custom "source" list, and resolves each entry's id and name
 * through the DAO set by setDAO. beforeExecution collects those names, falls back to the policy's
 * own source list when none were given, logs in as the run-as user and writes the list back into
 * the policy spec. afterExecution logs that user out and reports FAILED when the session is
 * flagged. Because state is held in instance fields, createJobTaskParameters must run before
 * beforeExecution on the same instance.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.catalog;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobStats;
import com.melrotra.dp.xsb.job.JobStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.persistence.dao.GenericDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.SourceNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/** 
 * Base class for inventory job
 */
public abstract class InventoryJobExecutor implements JobExecutor{

    private final static Logger logger = LoggerFactory.getLogger(InventoryJobExecutor.class);
    
    @Autowired
    @Value("${job.notification.status}")
    protected String notificationEnableStatus;

	@Autowired
	protected AuthService authService;


    protected JobsessionContext sessionContext;
    protected JobOptions jobOptions;    
    protected ObjectMapper om;
    protected Long startTime;
    private String inventoryJobType;
    public InventoryJobExecutor(){
    	// Lenient settings let source maps with extra keys such as href still convert to
    	// SourceNode.
    	om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        om.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);

    }
    
    
    protected Integer catalogMaxTasks = 0;
    protected List<Map<String, Object>> sourceCust = null;
    /**
     * Grows with each beforeExecution call on this instance and is never cleared here.
     */
    protected List<String> autoRunNodesList=new ArrayList<>();
    
	/**
	 * Returns a single zero-weight task parameter whose resource id is the session id as text; for
	 * example session 42 gives "42".
	 */
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());

		if (sessionContext.getProperty("source") != null) {
			sourceCust = (List<Map<String, Object>>) sessionContext.getProperty("source");
		} else {
			sourceCust = Collections.emptyList();
		}
		
		// resolve id and name of each custom source node
	    for (Map<String, Object> sourceNodeMap : sourceCust) {
	    	SourceNode sourceNode = null;
	    	// If conversion fails, sourceNode stays null and the entry is skipped. If only
	    	// loadIfNeeded fails, id and name are still copied from the converted node.
	    	try{
				
				sourceNode = om.convertValue(sourceNodeMap, SourceNode.class);
				sourceNode.loadIfNeeded(dao);
	    	}catch(Exception e){
				logger.warn("Failed to load " + inventoryJobType + " information for " + sourceNodeMap.get("href"), e);
	    	}
	    	if (sourceNode == null) {
	    		continue;
	    	}
	    	// Changes the map in place, so the resolved id and name travel with the list written
	    	// to the spec in beforeExecution.
	    	sourceNodeMap.put("id", sourceNode.getId());
	    	sourceNodeMap.put("name", sourceNode.getName());
    	}
		JobTaskParameters jp = new JobTaskParameters();
		
		jp.setJobsessionId(jobContext.getSessionId());
		jp.setResourceId(jobContext.getSessionId().toString());
		jp.setWeight(0);
		return jp;
	}
	
    public  ExecutionResult beforeExecution(JobsessionContext jobContext){
		sessionContext = jobContext;
		initSessionProvider();
		
		for (Map<String, Object> map: sourceCust) {
			// Entries with no name, such as those whose conversion failed, are left out of
			// autoRunNodesList but stay in sourceCust.
			if(map.get("name") == null){
				logger.error("Custom source object missing name for " + inventoryJobType + "Id:" + map.get("id"));  
				continue;
			}
			String name = map.get("name").toString();
			autoRunNodesList.add(name);
		}

		// Uses the policy spec's own source list only when the session supplied none; those
		// entries never reach autoRunNodesList.
		if(sourceCust.isEmpty()) sourceCust = (List)sessionContext.getPolicySnapshot().getSpec().get("source");

		
		// log in user
		SessionIdentifier sessionIdentifier= authService.loginAsUser(jobContext.getRunAsUserContext());
		// Stored so afterExecution can delete this same session.
		jobContext.setProperty("userSessionId",sessionIdentifier);

		//job task updated with node list
		List<Map<String, Object>> filteredNodeList = sourceCust;

		jobContext.getPolicySnapshot().getSpec().put("source", filteredNodeList);
		
		return null;
    }
    
    /**
     * Resume session.
     */
    @Override
    public ExecutionResult resumeExecution(JobsessionContext jobContext) {
    	// Resuming resets the start time and statistics but does not repeat the login or source
    	// resolution.
    	sessionContext = jobContext;
    	startTime = System.currentTimeMillis();
    	initSessionProvider();
		return null;
	}

	 @Override
	 public ExecutionResult afterExecution(XSBStatus status){
		 // A null status is reported as UNKNOWN.
		 status = status == null ? XSBStatus.UNKNOWN : status;
		 // Log out user session
		 SessionIdentifier sessionId=(SessionIdentifier)sessionContext.getProperty("userSessionId");
		 // Depends on beforeExecution having stored userSessionId; otherwise null is passed.
		 this.authService.deleteSession(sessionId);
		 
		ExecutionResult result = new ExecutionResult();
		// A true JOB_STATUS_FAILED flag overrides the given status; a missing flag counts as
		// false.
		boolean isFailed=
				sessionContext.getProperty("JOB_STATUS_FAILED") != null ? (Boolean)sessionContext.getProperty("JOB_STATUS_FAILED") : false;
		 if(isFailed){
			 result.setStatus(XSBStatus.FAILED);
		 } 
		 else{
			result.setStatus(status);
		 }
			
		 return result;
	}

	
	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	protected void setInventoryJobType (String inv) {
		inventoryJobType = inv;
	}
	
	@Deprecated
	public void setMessageSource(EnumMessageSource  messageSource) {		
	}

		
	private GenericDAO<Long, ? extends DTOBase> dao = null;
	public void setDAO(GenericDAO<Long, ? extends DTOBase> dao){
		this.dao = dao;
	}

	private void initSessionProvider() {
		//initialize statistics
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<String>(0));
		sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		
	}
	
}
