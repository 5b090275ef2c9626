/*
 * Prepares, finishes and stops one NetApp file task of one of four kinds, chosen by the type
 * string given at construction. beforeExecution maps that type to a chunk step executor type.
 * Except for maintenance, it also builds a NetappTaskInfo from the session's policy snapshot and
 * the task parameters and stores it as the task property "NETAPP_TASK_INFO". For resolve tasks it
 * groups the policy's sources by NetApp node through REST lookups and saves the result as the
 * persistent job-session property "SPECS_BY_NODE_ID", which discover tasks later read by their
 * "NODE_ID" parameter. afterExecution and stop rely on the state that beforeExecution sets.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.UnsupportedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Prototype scope plus the constructor argument means each getBean call builds a fresh instance,
 * so taskContext, sti and netappTaskInfo belong to a single task.
 */
@Component("spNetappfileTaskExecutor")
@Scope( ConfigurableBeanFactory.SCOPE_PROTOTYPE )
public class NetappfileTaskExecutor implements  TaskExecutor {


	@Autowired
	private AuthService authService;

	@Autowired
	private NetappMisc netappMisc;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Selects the branch taken in every callback; it is always compared case-insensitively against
	 * the four task names.
	 */
	private String taskType;

	public NetappfileTaskExecutor(String type){
		this.taskType = type;
	}

	private final static Logger logger = LoggerFactory.getLogger(NetappfileTaskExecutor.class);

	/**
	 * Set in beforeExecution; afterExecution and stop dereference it, so they must run only after
	 * beforeExecution has succeeded.
	 */
	private TaskContext taskContext;
	private SummaryTaskInfo sti;

	private NetappTaskInfo netappTaskInfo;

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		// throws exception if resume requested.
		if(JobAndTaskContextUtils.isJobResumed(taskContext)) {
			LogUtil.jobLogWarn(logger, "Resume operation is currently unsupported.");
			// Thrown before taskContext and sti are stored, so a later afterExecution call on this
			// instance would find them null.
			throw new UnsupportedException("Resume operation is currently unsupported.");
		}
		this.taskContext = taskContext;
		sti = new SummaryTaskInfo(taskContext.getTaskId(),taskContext.getParameters().getTaskType());
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		// Handle different type of tasks (resolve, catalog, discover, maintenance)

		if(taskType.equalsIgnoreCase("NETAPPFILE_RESOLVE_TASK")){
			taskContext.setStepExecutorType("NETAPPFILE_RESOLVE_CHUNK");
		}else if(taskType.equalsIgnoreCase("NETAPPFILE_CATALOG_TASK")){
			taskContext.setStepExecutorType("NETAPPFILE_CATALOG_CHUNK");			
		}else if(taskType.equalsIgnoreCase("NETAPPFILE_DISCOVER_TASK")){
			taskContext.setStepExecutorType("NETAPPFILE_DISCOVER_CHUNK");
		} else if(taskType.equalsIgnoreCase("NETAPPFILE_MAINTENANCE_TASK")){
			taskContext.setStepExecutorType("NETAPPFILE_MAINTENANCE_CHUNK");
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(),taskContext.getTaskId());
			// Maintenance returns here, so no "NETAPP_TASK_INFO" property is set and sti never
			// gets a node name.
			return result;
		}

		// Resolve, discover and catalog reach this point, and so does any type matching none of
		// the branches above; such a type gets no step executor type and an info object with only
		// policy id, name and session id.
		netappTaskInfo = new NetappTaskInfo();
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		netappTaskInfo.setPolicyId(policyDTO.getId());
		Long sessionID = taskContext.getSessionId();
		netappTaskInfo.setSessionId(sessionID);
		netappTaskInfo.setPolicyName(policyDTO.getName());
		Map<String, Object> policySpec = policyDTO.getSpec();
		if(taskType.equalsIgnoreCase("NETAPPFILE_RESOLVE_TASK")){
			// Assumes the spec's "source" entry is a List; a missing entry raises a
			// NullPointerException here.
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(),taskContext.getTaskId(), ((List)policySpec.get("source")).size());
			// analyzePolicy does a login and at least one REST call per source, so resolution time
			// grows with the number of sources.
			taskContext.getJobsessionContext().setPersistentProperty("SPECS_BY_NODE_ID", analyzePolicy(policyDTO));
		}else if(taskType.equalsIgnoreCase("NETAPPFILE_DISCOVER_TASK")){
			netappTaskInfo.setSummaryTaskInfo(sti);
			Map<String, PolicySpec> nodePolicySpecs = (Map<String, PolicySpec>) taskContext.getJobsessionContext().getPersistentProperty("SPECS_BY_NODE_ID");
			// The NODE_ID parameter must equal a key written by a resolve task in this job
			// session, which is a NetAppProviderNode id; otherwise the info gets a null policy
			// spec.
			netappTaskInfo.setPolicySpec(nodePolicySpecs.get(taskContext.getParameters().getParameter("NODE_ID")));
			Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");
			for(Map.Entry<String, Object> entry:policyOptions.entrySet()) logger.debug("POLICY OPTION:"+entry.getKey()+"/"+entry.getValue());
			String timeoutValue = (String)policyOptions.get("timeout");
			// The timeout arrives as a string, so "3600" becomes 3600L; a non-numeric string
			// throws NumberFormatException.
			Long timeout = timeoutValue == null ? null : Long.valueOf(timeoutValue);
			if(timeout !=null){
				netappTaskInfo.setTimeout(timeout);
			}
			// An absent flag leaves NetappTaskInfo's own default in place; a present non-Boolean
			// value fails the cast.
			Boolean skipUnsupportedVol = (Boolean) policyOptions.get("skipUnsupportedVolume");
			if(skipUnsupportedVol !=null){
				netappTaskInfo.setSkipUnsupportedVolume(skipUnsupportedVol);
			}
			Boolean skipRootVolume = (Boolean) policyOptions.get("skipRootVolume");
			if(skipRootVolume !=null){
				netappTaskInfo.setSkipRootVolume(skipRootVolume);
			}
			String traversalMethod = (String)policyOptions.get("traversalMethod");
			if(traversalMethod == null) {
				traversalMethod = "automatic";
			}
			logger.info(" Traversal Method "+traversalMethod);
			netappTaskInfo.setTraversalMethod(traversalMethod);
			netappTaskInfo.setTaskId(taskContext.getTaskId());
		}else if(taskType.equalsIgnoreCase("NETAPPFILE_CATALOG_TASK")){//catalog

			Map<String, Object> policyOptions = (Map<String, Object>) policySpec.get("option");		  
			// Parsing through Double accepts both "12.7" and 12.7 and truncates either to 12; the
			// next line turns negatives such as -5 into 0.
			Integer diffSize = (policyOptions.get("diffSize") == null)?0:(int)Double.parseDouble(policyOptions.get("diffSize").toString());
			diffSize = diffSize>0?diffSize:0;
			// When absent, createNewSnapshot defaults to true and catalogAllSnapshots to false.
			Boolean createSnapshot = (Boolean) ((policyOptions.get("createNewSnapshot") == null)?true:policyOptions.get("createNewSnapshot")); //default value is true  
			Boolean catalogSnapshots = (Boolean) ((policyOptions.get("catalogAllSnapshots") == null)?false:policyOptions.get("catalogAllSnapshots"));
			netappTaskInfo.setCatalogSnapshots(catalogSnapshots);
			// Defaults to 0 like diffSize but, unlike it, is not clamped, so a negative value
			// passes through.
			Integer fileApiMaxThreads = (policyOptions.get("fileApiMaxThreads") == null)?0:(int)Double.parseDouble(policyOptions.get("fileApiMaxThreads").toString());

			String vserverName = (String)taskContext.getParameters().getParameter("VSERVER_NAME");
			String nodeName = (String)taskContext.getParameters().getParameter("NODE_NAME");
			String volumeName = (String)taskContext.getParameters().getParameter("VOLUME_NAME");
			// Node "n1", vserver "vs1" and volume "vol1" give "n1(vs1)/vol1"; a missing vserver or
			// volume simply drops that part.
			sti.setNodeName(nodeName+(vserverName == null ? "": "("+vserverName+")")+(volumeName==null? "" : "/"+volumeName));

			LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(), Messages.START_POLICY_TASK, new Object[]{sti.getNodeName(), taskContext.getTaskId()}));

			Map<String, Object> properties = new LinkedHashMap<String, Object>();
			// The properties map is attached empty and nothing in this method adds to it.
			result.setProperties(properties);

			List<String> baseSnapshotExclusion = (List<String>) policyOptions.get("baseSnapshotExclusion");
			List<String> incrSnapshotExclusion = (List<String>) policyOptions.get("catalogAllSnapshotsExclusion");

			// This should be a string
			String timeoutValue = (String)policyOptions.get("timeout");
			Long timeout = timeoutValue == null ? null : Long.valueOf(timeoutValue);
			if(timeout !=null){
				netappTaskInfo.setTimeout(timeout);
			}

			netappTaskInfo.setBaseSnapshotExclusion(baseSnapshotExclusion);
			netappTaskInfo.setIncrSnapshotsExclusion(incrSnapshotExclusion);

			netappTaskInfo.setVolumeName(volumeName);
			netappTaskInfo.setDiffSize(diffSize);
			netappTaskInfo.setFileApiMaxThreads(fileApiMaxThreads);
			netappTaskInfo.setSourceNodeURI((String)taskContext.getParameters().getParameter("NODE_URI"));
			netappTaskInfo.setCreateSnapshot(createSnapshot);
			netappTaskInfo.setVserverName((String)taskContext.getParameters().getParameter("VSERVER_NAME"));

			String traversalMethod = (String)policyOptions.get("traversalMethod");
			if(traversalMethod == null) {
				traversalMethod = "automatic";
			}
			// May be null when the policy has no alternate CIFS paths; it is passed on as is.
			List<String> altCIFSPath = (List<String>)policyOptions.get("altCifsPath");


			netappTaskInfo.setAltCifsPath(altCIFSPath);
			logger.info(" Traversal Method "+traversalMethod +" Cifs Path :"+altCIFSPath);
			netappTaskInfo.setTraversalMethod(traversalMethod);
			netappTaskInfo.setTaskId(taskContext.getTaskId());	  
		}
		// Adding NetappTaskInfo object to taskContext Property

		taskContext.setProperty("NETAPP_TASK_INFO", netappTaskInfo);

		return result;

	}

	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status is treated as UNKNOWN, so neither the result nor the summary ever holds
		// null.
		status = status == null?XSBStatus.UNKNOWN:status;
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);
		sti.setExecutionResult(status);

		try {  	    
			// The summary is added before the cancel and maintenance checks below change its
			// result. A failure is only logged, so the task still completes.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);      
		} catch(Exception e){
			logger.warn("NetappfileTaskExecutor SummaryTaskInfo update failed: "+e.getLocalizedMessage());
		}
		// The flag set by stop() turns the result into STOPPED; for maintenance tasks the cleanup
		// status checked next can still override it.
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
			result.setResults("Stopped");
		}

		if(taskType.equalsIgnoreCase("NETAPPFILE_MAINTENANCE_TASK")){
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			// When present as an XSBStatus, this property replaces both the incoming status and a
			// STOPPED result.
			if(objStatus!=null && objStatus instanceof XSBStatus){
				result.setStatus((XSBStatus)objStatus);
				sti.setExecutionResult(result.getStatus());
			}
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
			return result;
		} 
		if(taskType.equalsIgnoreCase("NETAPPFILE_RESOLVE_TASK")){
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		} 
		else {
			String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
			// Discover and catalog tasks differ only in the message key; both report the node
			// name, elapsed time, result and task id.
			LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(), (taskType.equalsIgnoreCase("NETAPPFILE_DISCOVER_TASK"))? LogMessages.END_POLICY_DISCOVERY_TASK : Messages.END_POLICY_TASK, new Object[]{sti.getNodeName(), timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
		}

		return result;
	}


	@Override
	public void stop(Map<String, Object> params) {
		// maintenance tasks never create a NetappTaskInfo
		String volumeName = netappTaskInfo == null ? null : netappTaskInfo.getVolumeName();
		// Only catalog tasks set a volume name, so the message receives null for the other types.
		String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOP_REQUESTED, new Object[]{volumeName});
		logger.info(message);
		// stop only raises the cancel flag; afterExecution later turns that flag into a STOPPED
		// result.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
	}

	/**
	 * Groups sources under the id of the node each one resolves to, keeping first-seen order. For
	 * example, volumes A and B on node n1 plus a node source n2 give {n1: [A, B], n2: [n2]}.
	 * Sources whose lookup returns null, such as deleted volumes, are skipped.
	 */
	private Map<String,PolicySpec> analyzePolicy(EndeavourPolicyDTO policyDTO){
		Map<String,PolicySpec> op = new LinkedHashMap<String,PolicySpec>();
		Map<String, Object> policySpec = policyDTO.getSpec();
		List sources  = (List) policySpec.get("source");

		for(Object srcObj:sources){
			Map<String, Object> source = (Map<String, Object>) srcObj;
			String resourceType = (String)source.get("resourceType");
			String nodeOrVolumeId = (String)source.get("id");
			String sourceNodeURI = (String)source.get("href");
			// A null include marks a source without that field; Spec treats it as a version-one
			// policy.
			Boolean include = (Boolean)source.get("include"); 
			PolicySpec.Spec spec = new PolicySpec.Spec(nodeOrVolumeId,sourceNodeURI,resourceType,include);
			NetAppProviderNode node = getNetappNode(sourceNodeURI, resourceType);
			if(node == null) continue;
			PolicySpec srcSpec = op.get(node.getId());
			if(srcSpec == null) { 
				srcSpec = new PolicySpec(node);
				op.put(node.getId(),srcSpec);
			}
			srcSpec.addSpec(spec);
		}
		return op;
	}

	private NetAppProviderNode getNetappNode(String nodeURI, String resourceType){
		// A fresh session is created for each lookup and deleted in the finally block, even when
		// the method returns null or throws.
		SessionIdentifier sessionId = authService.loginAsUser(taskContext.getJobsessionContext().getRunAsUserContext());
		try{
			String volumeName = null;
			String vserverName = null;
			// For volume and vserver sources, the first GET returns a body holding the owning
			// NetApp node's URI, which the second GET below then fetches. Node sources go straight
			// to the second GET.
			if(resourceType.equalsIgnoreCase("volume") || resourceType.equalsIgnoreCase("vserver")) {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
				ResponseEntity<NetappVolumeInfo> response = null;
				String url = HttpUtil.replaceHttpsWithHttp(nodeURI);
				try {
					response = new CustomRestTemplate().exchange(url, HttpMethod.GET, request, NetappVolumeInfo.class);
				} catch (HttpClientErrorException e) {
					// Only a 404 on a volume is tolerated. A 404 on a vserver, or any other client
					// error, is rethrown and fails the resolution.
					if (resourceType.equalsIgnoreCase("volume") && e.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
						logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_MISSING_VOLUME, new Object[]{nodeURI}));
						return null;
					}
					throw e;
				}
				NetappVolumeInfo volOrVserver = response.getBody();
				nodeURI = volOrVserver.getNetappURI();
				// A vserver source leaves volumeName null; a volume source fills in both names.
				if(resourceType.equalsIgnoreCase("vserver")){
					vserverName = volOrVserver.getName();
				} else {
					vserverName = volOrVserver.getVserverName();
					volumeName = volOrVserver.getName();
				}
			}

			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			String url = HttpUtil.replaceHttpsWithHttp(nodeURI);
			ResponseEntity<NetAppProviderNode> response = new CustomRestTemplate().exchange(url, HttpMethod.GET, request, NetAppProviderNode.class);
			NetAppProviderNode netappNode = response.getBody();
			// Credentials are looked up by node id and copied onto the node, so the PolicySpec
			// stored later carries them.
			Credential credential = netappMisc.getCredential(netappNode.getId());
			netappNode.setUsername(credential.getUsername());
			netappNode.setPassword(credential.getPassword());
			netappNode.setVolumeName(volumeName);
			netappNode.setVserverName(vserverName);
			return netappNode;
		} finally{
			authService.deleteSession(sessionId);	
		}
	}
}
