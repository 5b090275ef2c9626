/*
 * Base task executor for inventory jobs. It runs one of three task kinds (resolve, catalog or
 * maintenance), chosen by matching the task's executor type against names a subclass supplies.
 * beforeExecution picks the step executor and, for catalog tasks, registers the policy's source
 * node in a shared inventory cache. afterExecution turns flags left in the task context into a
 * final status and removes the cached node again. Both methods share state through instance
 * fields, so one instance serves one task, and beforeExecution must run first.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.catalog;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.job.AddToCatJob;
import com.melrotra.dp.xsb.api.commons.job.NodeId;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.SourceNode;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.cache.InventoryJobNodesTracker;
import com.melrotra.dp.xsb.serviceprovider.commons.cache.ProviderNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public abstract class InventoryTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(InventoryTaskExecutor.class);
	
	@Autowired
	protected InventoryJobNodesTracker inventoryNodesCache;
	
	@Autowired
	protected EnumMessageSource messageSource;

	@Autowired
	protected RestTemplate restTemplate;
	
	protected String resolveTaskName;
	protected String catalogTaskName;
	protected String maintenanceTaskName;

	protected String resolveChunkName;
	protected String catalogChunkName;
	protected String maintenanceChunkName;
	
	protected TaskContext taskContext;
	protected SummaryTaskInfo sti;
	
	protected String taskType;
	protected String inventoryType;
	
	protected String sourceNode;
	
	/**
	 * Configured to ignore unknown properties and nulls for primitives, so the loose node maps
	 * from the policy can be converted into SourceNode.
	 */
	private ObjectMapper om;
	
	/**
	 * afterExecution reads this flag to decide whether the cached node entry belongs to this run
	 * and must be removed.
	 */
	protected boolean isTaskNeededForSource = true; /* True unless we determine otherwise */
	protected boolean isSourceNodeStillValid = true; /* True unless we determine otherwise */
	
	/**
	 * Milliseconds, derived by setCatalogIntervalTime.
	 */
	protected Long catalogIntervalValue;
	  
	protected NodeId nodeToDelete;
	  
	public InventoryTaskExecutor(){
		this.om = new ObjectMapper();
		this.om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		this.om.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
	}
	
	/**
	 * A subclass must call this before beforeExecution. If the names are left null,
	 * equalsIgnoreCase matches no branch and no step executor type is set.
	 */
	protected void initTaskProperties(String resolveTaskName, String catalogTaskName, String maintenanceTaskName) {
		this.resolveTaskName = resolveTaskName;
		this.catalogTaskName = catalogTaskName;
		this.maintenanceTaskName = maintenanceTaskName;
    }
	
	protected void initChunkProperties(String resolveChunkName, String catalogChunkName, String maintenanceTaskName) {
		this.resolveChunkName = resolveChunkName;
		this.catalogChunkName = catalogChunkName;
		this.maintenanceChunkName = maintenanceTaskName;
    }
	
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		Long taskId = taskContext.getTaskId();
		this.taskContext = taskContext;
		// The executor type picks the branch. The parameters' task type goes into the summary that
		// afterExecution publishes.
		this.taskType=taskContext.getParameters().getTaskExecutorType();
		this.sti = new SummaryTaskInfo(taskId, taskContext.getParameters().getTaskType());
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		
		if (taskType.equalsIgnoreCase(resolveTaskName)) {
			taskContext.setStepExecutorType(resolveChunkName);
		} else if (taskType.equalsIgnoreCase(catalogTaskName)) {
			
			// JobIndex selects which entry of the policy's source list this task catalogs.
			Integer jobIndex = (Integer)taskContext.getParameters().getParameter("JobIndex");
			Map<String, Object> source = SourceNodeUtils.getNode(taskContext, jobIndex.intValue());
			
			this.sourceNode = (String)source.get("name");
			this.sti.setNodeName(this.sourceNode);
			// Stored so afterExecution can remove the same node from the cache after this method
			// returns.
			taskContext.setProperty("sourceNodeObj", source);
			
			try {
				 // Only a node the cache reports as newly added is cataloged, so a node already
				 // tracked by another task is skipped.
				 isTaskNeededForSource = trackSourceNode(source);
				 // The &= keeps a false result once one is set on this instance. A false result
				 // does not change the chosen step executor here.
				 isSourceNodeStillValid &= isSourceNodeStillValid(source);
			} catch (Exception e) {
				logger.info("Error validating source node", e);
				removeNodeFromCache(source);
			}
			
			if (!isTaskNeededForSource) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SKIPPING_NODE_IN_INVENTORY.toString(), new Object[] { this.sourceNode });
				taskContext.setStepExecutorType("DEFAULT_CATALOG_DONOTHING");
			} else {
				taskContext.setStepExecutorType(catalogChunkName);
			}
		} else if (taskType.equalsIgnoreCase(maintenanceTaskName)) {
			taskContext.setStepExecutorType(maintenanceChunkName);
			// Maintenance returns without the "server" property. A resolve task still reaches it,
			// with whatever sourceNode already holds.
			return result;
		}
	  
		Map<String, Object> properties = new HashMap<>();
		properties.put("server", this.sourceNode);
		result.setProperties(properties);
	    
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}
	
	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TASK_STOP_REQUESTED.toString(), new Object[] { this.sourceNode });
		JobAndTaskContextUtils.setJobStopRequested(this.taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TASK_CANCEL_REQUESTED.toString(), new Object[] { this.sourceNode });
		JobAndTaskContextUtils.setJobCancelRequested(this.taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {}
	
	@Override
    public ExecutionResult afterExecution(XSBStatus status) {
		// A null status becomes UNKNOWN, so setStatusAndResults always gets an XSBStatus and the
		// summary gets a result.
		status = status ==null? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		setStatusAndResults(result, status);
		
		try{
			// A failure to publish the summary is only logged and does not change the task's
			// status.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
	    } catch (Exception e) {
			logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.INVENTORY_TASKEXECUTOR_SUMMARYTASKINFO_UPDATE,
					new Object[] { inventoryType, e.getLocalizedMessage() }));
		}
	   
		/* Override status with cancel/partial/failed if necessary */
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			sti.setExecutionResult(XSBStatus.CANCELLED);
			taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.CANCELLED);
			result.setStatus(XSBStatus.CANCELLED);
			result.setResults(result.getStatus().toString());
		} else {
			// A partial flag of true outranks the failed flag. The failed flag is read whenever
			// the partial flag is not a Boolean true.
			Object objPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
			if (objPartial != null && objPartial instanceof Boolean && (Boolean)objPartial) {
				sti.setExecutionResult(XSBStatus.PARTIAL);
				taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
				result.setStatus(XSBStatus.PARTIAL);
				result.setResults(result.getStatus().toString());
			} else {
				Object objFail = taskContext.getProperty("TASK_STATUS_FAILED");
				if (objFail != null && objFail instanceof Boolean) {
					if ((Boolean)objFail) {
						sti.setExecutionResult(XSBStatus.FAILED);
						taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
						result.setStatus(XSBStatus.FAILED);
						result.setResults(result.getStatus().toString());
					}
				}
			}
		}
		
		// Only catalog tasks that added their node in beforeExecution remove it. A skipped task
		// leaves the other task's entry in place.
		if (this.taskType.equalsIgnoreCase(this.catalogTaskName) && isTaskNeededForSource) {
			@SuppressWarnings("unchecked")
			Map<String, Object> source = (Map<String, Object>) taskContext.getProperty("sourceNodeObj");
			removeNodeFromCache(source);
		}
		
		// The final status comes from a different context key for maintenance tasks. Through
		// setStatus, a cancel or stop request still outranks it.
		if (this.taskType.equalsIgnoreCase(maintenanceTaskName)) {
			setStatus(result, this.taskContext.getProperty("CLEANUP_TASK_STATUS"));
		} else {
			setStatus(result, this.taskContext.getProperty("TASK_COMPLETION_STATUS"));
		}
	    return result;		
    }
  
	/**
	 * Hours and minutes are summed as seconds and then scaled to milliseconds. For example, 1 hour
	 * and 30 minutes gives 5400 s, stored as 5,400,000.
	 */
	protected void setCatalogIntervalTime(String time) {
		Integer hours, mins;
	    Long seconds = 0L;
	    if (time.indexOf("h") > -1) {
	      hours = Integer.parseInt(time.substring(0, time.indexOf("h") - 1));
	      // After the hour part, only the remainder after the "h" is searched for minutes.
	      time = time.substring(time.indexOf("h") + 1);
	      seconds = hours.intValue() * 60L * 60L;
	    } 
	    if (time.indexOf("m") > -1) {
	      mins = Integer.parseInt(time.substring(0, time.indexOf("m") - 1));
	      seconds += mins.intValue() * 60L;
	    } 
	    this.catalogIntervalValue = seconds * 1000L;
	}
	
	/**
	 * A cancel request yields status FAILED with CANCELLED as the results. A stop request yields
	 * STOPPED. Otherwise the stored status is applied, if it is an XSBStatus.
	 */
	private void setStatus(ExecutionResult result, Object objStatus) {
		if ( JobAndTaskContextUtils.isJobCancelRequested(this.taskContext) ) {
			result.setStatus(XSBStatus.FAILED);
			result.setResults(XSBStatus.CANCELLED);
		} else if (JobAndTaskContextUtils.isJobStopRequested(this.taskContext) ) {
			setStatusAndResults(result, XSBStatus.STOPPED);
		} else {
			setStatusAndResults(result, objStatus);
		}
	}
	
	/**
	 * A non-XSBStatus or null value leaves the result and the summary unchanged, so any status set
	 * earlier remains.
	 */
	private void setStatusAndResults(ExecutionResult result, Object objStatus) {
		if (objStatus instanceof XSBStatus) {
			result.setStatus((XSBStatus)objStatus);
			result.setResults(result.getStatus().toString());
			sti.setExecutionResult(result.getStatus());
		} 
	}
	
	/**
	 * Returns true only when the cache entry for this inventory type, id and name was newly
	 * created by this call.
	 */
	private boolean trackSourceNode(Map<String,Object> node) {
		SourceNode sourceNode = om.convertValue(node, SourceNode.class);
		return this.inventoryNodesCache.addNodeToInventoryCache (new ProviderNodeInfo(this.inventoryType, sourceNode.getId(), sourceNode.getName(), this.taskContext)).isNew();	
	}
	
	public void removeNodesFromCache(List<Map<String,Object>> nodeList) {
		for (Map<String,Object> node : nodeList) {
			removeNodeFromCache(node);
		}
	}
	
	public void removeNodeFromCache(Map<String,Object> node) {
		SourceNode  sourceNode = om.convertValue(node, SourceNode.class);
		inventoryNodesCache.removeNodeFromInventoryCache(this.inventoryType, sourceNode.getId(), sourceNode.getName());
	}
	
	/**
	 * Checks the node's href with a GET using the job session's user session. Only a 404 marks the
	 * node invalid. Other client errors, and any other exception, leave it valid.
	 */
	public boolean isSourceNodeStillValid(Map<String,Object> node){
		boolean isValidNode = true;
		String sourceNodeURI = (String)node.get("href");
		SessionIdentifier sessionId = (SessionIdentifier)this.taskContext.getJobsessionContext().getProperty("userSessionId");
		HttpEntity<Object> requestEntity = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		try{
			restTemplate.exchange(new URI(sourceNodeURI),
											HttpMethod.GET, requestEntity,
											Map.class);
		}catch(HttpClientErrorException e){
			HttpStatus statusCode = e.getStatusCode();
			if(statusCode== HttpStatus.NOT_FOUND){
				isValidNode = false;
			}
			
		}catch(Exception e){
			// Network or URI errors are logged and do not mark the node as gone.
			logger.error(e.getMessage(), e);
		}
		return isValidNode;
	}
	
		/**
		 * Uses the same job-session user session as isSourceNodeStillValid to authenticate the
		 * removal call.
		 */
		protected void removeNodeFromPolicy(NodeId nodeId) {
			  SessionIdentifier sessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
			  AddToCatJob.removeNode(nodeId, restTemplate, sessionId.getID());
		  }
}
