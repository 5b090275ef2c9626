/*
 * Prepares and finishes VMware catalog tasks for the job framework. beforeExecution picks the
 * chunk step executor type from the task type, reads the policy snapshot and stores a
 * VmwareTaskInfo in the task context under VMWARE_TASK_INFO. afterExecution turns the cancel flag,
 * the partial flag and the cleanup status into an ExecutionResult, and appends a SummaryTaskInfo
 * to the job session. beforeExecution must run first, because it assigns taskContext and sti,
 * which afterExecution and stop read.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/** 
 * Task executor for VMWARE Catalog Service Provider tasks
 */
@Component("spVmwareTaskExecutor")
@Scope("prototype")
public class VmwareTaskExecutor implements TaskExecutor {
	private static final Logger logger = LoggerFactory.getLogger(VmwareTaskExecutor.class);

	/**
	 * Created once per instance, filled by beforeExecution according to the task type, then
	 * published in the task context.
	 */
	private VmwareTaskInfo vmwareTaskInfo;
	private String taskType;
	private TaskContext taskContext;
	private SummaryTaskInfo sti;
	/**
	 * Holds the href of the first source that analyzePolicy sees. Once it is non-null it is never
	 * replaced, so later sources and later calls keep the first value.
	 */
	private String anySourceHref;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * The factory passes taskType as the bean argument. Prototype scope gives each task its own
	 * instance, so the fields here are never shared between tasks.
	 */
	public VmwareTaskExecutor(String taskType){
		this.taskType = taskType;
		this.vmwareTaskInfo = new VmwareTaskInfo();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContx) {
		this.taskContext = taskContx;
		this.sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		ExecutionResult result = new ExecutionResult();
		// Maps the task type to the chunk step executor type. The maintenance task returns early,
		// so it skips policy reading and never gets a VMWARE_TASK_INFO property. An unrecognized
		// type sets no step type but still falls through to the policy handling.
		if ( taskType.equalsIgnoreCase("VMWARE_RESOLVE_TASK") )
			taskContext.setStepExecutorType("VMWARE_RESOLVE_CHUNK");
		else if ( taskType.equalsIgnoreCase("VMWARE_VCENTER_CATALOG") )
			taskContext.setStepExecutorType("VMWARE_DISCOVER_HOSTS_CHUNK");
		else if ( taskType.equalsIgnoreCase("VMWARE_VMHOST_CATALOG") )
			taskContext.setStepExecutorType("VMWARE_OBJECTS_DISCOVER_CHUNK");
		else if ( taskType.equalsIgnoreCase("VMWARE_CATALOG_MAINTENANCE_TASK") )
		{
			taskContx.setStepExecutorType("VMWARE_CATALOG_MAINTENANCE_CHUNK");
			CommonJobLogs.jobLogStartMaintTask(logger, taskContx.getParameters().getTaskType(), taskContx.getTaskId());
			return result;
		}

		// The spec's "source" entry is expected to be a list of maps. "option" may be absent, so
		// options can be null.
		EndeavourPolicyDTO policyDTO = taskContx.getJobsessionContext().getPolicySnapshot();
		vmwareTaskInfo.setPolicyId(policyDTO.getId());
		long sessionID = taskContx.getParameters().getJobsessionId();
		vmwareTaskInfo.setSessionId(sessionID);
		Map<String, Object> spec = policyDTO.getSpec();
		List sources = (List) spec.get("source");
		Map<String,Object> options = (Map<String,Object>) spec.get("option");
		if ( taskType.equalsIgnoreCase("VMWARE_RESOLVE_TASK") )
		{
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContx.getSessionId(), taskContx.getTaskId(), sources.size());
			// analyzePolicy also fills anySourceHref, so the URL must be stored after this call.
			// It is stored both as a plain property and as a persistent property of the job
			// session.
			Map<String, PolicySpec> analyzedSpec = analyzePolicy(policyDTO);
			//set any source + store in the job context
			taskContx.getJobsessionContext().setProperty("POLICY_SPEC_ANY_SOURCE_URL", anySourceHref);
			taskContx.getJobsessionContext().setPersistentProperty("POLICY_SPEC_ANY_SOURCE_URL", anySourceHref);
			vmwareTaskInfo.setSourceSpec(analyzedSpec);
		}
		else if(taskType.equalsIgnoreCase("VMWARE_VCENTER_CATALOG") )
		{
			Map<String, PolicySpec> analyzedSpec = analyzePolicy(policyDTO);
			//get vsphereID
			String vsphereId = (String) taskContx.getParameters().getParameter("vSphereId");
			vmwareTaskInfo.setSourceSpec(analyzedSpec);
			vmwareTaskInfo.setVsphereId(vsphereId);
			// The timeout is applied only when it is present and not whitespace-only. For example,
			// "30" becomes 30, while a non-numeric value throws NumberFormatException out of
			// beforeExecution.
			if(options != null && options.get("timeout") != null) {
				Object objTimeout = options.get("timeout");
				if(objTimeout.toString().trim().length() > 0) {
					vmwareTaskInfo.setConnectionTimeout((Integer.parseInt(objTimeout.toString())));
				}
			}
			sti.setNodeName(vsphereId);
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
					Messages.START_POLICY_TASK, new Object[] { vsphereId, taskContx.getTaskId() }));
		}
		else if(taskType.equalsIgnoreCase("VMWARE_VMHOST_CATALOG")){
			vmwareTaskInfo.setAuthURL((String)taskContx.getParameters().getParameter("AuthURI"));
			vmwareTaskInfo.setNodeId((String) taskContx.getParameters().getParameter("Node"));
			String sourceNode = (String) taskContx.getParameters().getParameter("NodeName");
			vmwareTaskInfo.setNodeName(sourceNode);
			if(options != null && options.get("timeout") != null) {
				Object objTimeout = options.get("timeout");
				if(objTimeout.toString().trim().length() > 0) {
					vmwareTaskInfo.setConnectionTimeout((Integer.parseInt(objTimeout.toString())));
				}
			}
			sti.setNodeName(sourceNode);
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
					Messages.START_POLICY_TASK, new Object[] { sourceNode, taskContx.getTaskId() }));
			// The result carries the host name under "server" for host catalog tasks only.
			Map<String, Object> properties = new HashMap<String, Object>();
			//put host name into the result properties
			properties.put("server", vmwareTaskInfo.getNodeName());
			result.setProperties(properties);
		}
		// Reached by every type except maintenance, which returned earlier.
		taskContx.setProperty("VMWARE_TASK_INFO", vmwareTaskInfo);
		return result;
	}

	@Override
	public TaskContext getTaskContext(){
		return taskContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status is treated as UNKNOWN. The incoming status goes only into sti, not into
		// the result's status.
		status = status == null? XSBStatus.UNKNOWN: status;
		ExecutionResult result = new ExecutionResult();
		sti.setExecutionResult(status);
		// If adding the summary to the session fails, only a warning is logged and result building
		// continues.
		try {
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			logger.warn("VmwareTaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage());
		}
		// A cancel request takes precedence over the partial flag. PARTIAL is used only when
		// TASK_STATUS_PARTIAL is a Boolean set to true.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
			result.setResults("Stopped");
		}else{
			Object objPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
			if(objPartial != null && objPartial instanceof Boolean && ((Boolean)objPartial)){
				sti.setExecutionResult(XSBStatus.PARTIAL);
				result.setStatus(XSBStatus.PARTIAL);
			}
		}
		// For maintenance, a CLEANUP_TASK_STATUS of type XSBStatus overrides both the result and
		// the summary, even after STOPPED. The method then returns before the end-of-task logs
		// below.
		if(taskType.equalsIgnoreCase("VMWARE_CATALOG_MAINTENANCE_TASK")){
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			if(objStatus != null && objStatus instanceof XSBStatus){
				result.setStatus((XSBStatus) objStatus);
				sti.setExecutionResult(result.getStatus());
			}
			CommonJobLogs.jobLogEndMaintTask(logger,sti);
			return result;
		}
		if ( taskType.equalsIgnoreCase("VMWARE_RESOLVE_TASK") )
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		else{
			// Logs the node name, the elapsed time formatted by TimeConversionUtil and the
			// summary's final status.
			String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
					Messages.END_POLICY_TASK, new Object[] { sti.getNodeName(), timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId() }));
		}
		// The text "Completed" is set only when the result status is COMPLETED. STOPPED sets its
		// own text earlier.
		if(result.getStatus() == XSBStatus.COMPLETED) result.setResults("Completed");
		return result;
	}

	@SuppressWarnings("unchecked")
	private Map<String, PolicySpec> analyzePolicy(EndeavourPolicyDTO policyDTO){
		Map<String, PolicySpec> op = new LinkedHashMap<String, PolicySpec>();
		Map<String, Object> spec = policyDTO.getSpec();
		List sources = (List) spec.get("source");
		for(Iterator itr = sources.iterator(); itr.hasNext() ;){
			Map<String, Object> source = (Map<String, Object>) itr.next();
			String resourceType = (String) source.get("resourceType");
			String vsphereId = null;
			if(resourceType.equalsIgnoreCase("vsphere"))
				//this is vcenter
				vsphereId = (String) source.get("name");
			else if(resourceType.equalsIgnoreCase("host")) {
				vsphereId = (String) source.get("vsphereId");
			}
			String sourceNodeURI = (String) source.get("href");
			if(anySourceHref == null) anySourceHref = sourceNodeURI;
			String sourceName = (String) source.get("name");
			PolicySpec.HostSpec hostSpec = new PolicySpec.HostSpec(sourceName, sourceNodeURI);
			PolicySpec srcSpec = op.get(vsphereId);
			if(srcSpec == null){
				srcSpec = new PolicySpec();
				op.put(vsphereId, srcSpec);
			}
			srcSpec.setResourceType(resourceType);
			srcSpec.addHostSpecs(hostSpec);
		}
		return op;
	}

	@Override
	public void stop(Map<String, Object> params) {
		String message = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.TASK_STOP_REQUESTED, new Object[] {vmwareTaskInfo.getNodeName() });
		logger.info(message);
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
		// do nothing for now
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
		// we are ignoring all custom actions..
	}
}
