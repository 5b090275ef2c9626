/*
 * Runs the start and end of a NetApp policy task in one of three modes fixed by taskType: resolve,
 * catalog or maintenance. beforeExecution picks the chunk executor type for the mode and, outside
 * maintenance, reads the policy snapshot into a NetappTaskInfo placed in the TaskContext.
 * afterExecution turns the final status into an ExecutionResult, records a SummaryTaskInfo on the
 * job session and writes the end-of-task log. stop sets the job's cancel flag, which
 * afterExecution later checks, so stop can turn a finished task's result into Stopped.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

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
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("spNetappTaskExecutor")
@Scope("prototype")
public class NetappTaskExecutor implements TaskExecutor {
    private static final Logger logger = LoggerFactory.getLogger(NetappTaskExecutor.class);
    /**
     * Compared case-insensitively against the TASK_TYPE constants; a value matching none of them
     * leaves the step executor type unset but still builds NetappTaskInfo.
     */
    private final String taskType;
	private TaskContext taskContext;
	/**
	 * Created in beforeExecution and used in afterExecution, so beforeExecution must run first.
	 */
	private SummaryTaskInfo sti;
	/**
	 * Set only in catalog mode; stop logs it, so the stop message carries null in the other modes.
	 */
	private String sourceNode;

    @Autowired private EnumMessageSource messageSource;

    private NetappTaskExecutor(String taskType) {
        this.taskType = taskType;
    }
    
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        ExecutionResult result = new ExecutionResult();
        result.setResults(NetappServiceProviderConstants.POLICY_STATUS_STARTED);
        if (taskType.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			taskContext.setStepExecutorType(NetappServiceProviderConstants.CHUNK_TYPE_RESOLVE);
		} else if (taskType.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_CATALOG)) {
			taskContext.setStepExecutorType(NetappServiceProviderConstants.CHUNK_TYPE_CATALOG);
		} else if (taskType.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			taskContext.setStepExecutorType(NetappServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
		    return result;
		}
        NetappTaskInfo netappTaskInfo = new NetappTaskInfo();
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		netappTaskInfo.setPolicyId(policyDTO.getId());
		Long sessionID = taskContext.getSessionId();
		netappTaskInfo.setSessionId(sessionID);
		
		Map<String, Object> policySpec = policyDTO.getSpec();
		List sources = (List)policySpec.get(NetappServiceProviderConstants.POLICY_DEF_SOURCES);
		Map<String, Object> options = (Map<String, Object>) policySpec.get(NetappServiceProviderConstants.POLICY_DEF_OPTIONS);
		netappTaskInfo.setOptions(options);
		 
		// Resolve counts the policy's sources; the resolve chunk makes one catalog sub-job per
		// source from this count.
		if (taskType.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), sources.size());
			netappTaskInfo.setSubJobsCount(sources.size());
		} else if (taskType.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_CATALOG)) {
			// Catalog mode uses the JobIndex set by the resolve chunk to pick its own source; an
			// index past the end of the list throws.
			Integer jobIndex =(Integer) taskContext.getParameters().getParameter(NetappServiceProviderConstants.PRAMETER_JOB_INDEX);
            Map<String, Object> source = (Map<String, Object>)sources.get(jobIndex);
            String sourceNodeURI = (String)source.get(NetappServiceProviderConstants.SOURCE_SPEC_NODE_URI);
            sourceNode =(String) source.get(NetappServiceProviderConstants.SOURCE_SPEC_NODE_NAME);
            sti.setNodeName(sourceNode);
            LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), Messages.START_POLICY_TASK, new Object[]{sourceNode, taskContext.getTaskId()}));
            netappTaskInfo.setSourceNodeURI(sourceNodeURI);
            // A timeout such as "30" becomes 30; a blank value is skipped and connectionTimeout
            // stays null, while a non-numeric one makes parseInt throw NumberFormatException.
            if (options != null && options.get(NetappServiceProviderConstants.POLICY_DEF_TIMEOUT) != null) {
            	Object objTimeout = options.get("timeout");
            	if (objTimeout.toString().trim().length() > 0) {       
                	netappTaskInfo.setConnectionTimeout(Integer.parseInt(objTimeout.toString()));
            	}
            }
 	        Map<String, Object> properties = new HashMap<String, Object>();;
            properties.put(NetappServiceProviderConstants.TASK_PROPERTY_SERVER, sourceNode);
            result.setProperties(properties);
		}
		taskContext.setProperty(NetappServiceProviderConstants.NETAPP_TASK_INFO, netappTaskInfo);
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// Null is treated as UNKNOWN so the summary gets a non-null status.
		status = (status == null) ? XSBStatus.UNKNOWN : status;
        ExecutionResult result = new ExecutionResult();
        result.setResults(status);
        sti.setExecutionResult(status);
        try {
        	// A failure while recording the summary is only logged, so the task still reports its
        	// status.
        	taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
        } catch(Exception e) {
        	logger.warn("NetappTaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage());
        }
        // A cancel request set by stop overrides the incoming status with STOPPED and the Stopped
        // result text.
        if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
        	sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
        	result.setResults(NetappServiceProviderConstants.POLICY_STATUS_STOPPED);
        }
		// For maintenance, a CLEANUP_TASK_STATUS property holding an XSBStatus replaces the status
		// even after the STOPPED override above; in that case the result text stays Stopped.
		if (taskType.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (objStatus != null && objStatus instanceof XSBStatus) {
				result.setStatus((XSBStatus)objStatus);
				sti.setExecutionResult(result.getStatus());
			}
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
		    return result;
		}
        if (taskType.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_RESOLVE)) {		
        	CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
        } else {
         	// Catalog and any other non-resolve mode log the node name, elapsed time and final
         	// status.
         	String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
         	LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), Messages.END_POLICY_TASK, new Object[]{sti.getNodeName(), 
         		timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
        }
		return result;

	}

    @Override
    public void cancel(Map<String, Object> params) {
    }

    @Override
    public void customAction(String actionName, Map<String, Object> params) {
    }

    @Override
    public void stop(Map<String, Object> params) {
    	String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOP_REQUESTED,
                new Object[]{sourceNode});
    	logger.info(message);
    	// Only sets the flag; the task's result reflects it when afterExecution runs.
    	JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}
}
