/*
 * Prepares and finishes the script tasks of a job. beforeExecution picks a step executor type from
 * the task type and builds the command list, either from the policy spec or as a single pre- or
 * post-script. It stores a ScriptTaskInfo in the task context under "SCRIPT_TASK_INFO".
 * afterExecution reads that ScriptTaskInfo's exit code and failure flags to set the task status,
 * adds the SummaryTaskInfo to the job session and logs the end. beforeExecution must run first,
 * because it assigns the taskContext and sti that the other methods use.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.UnsupportedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.script.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * TaskExecutor for script tasks.
 */
@Component("scriptTaskExecutor")
@Scope("prototype")
public class ScriptTaskExecutor implements TaskExecutor {	
	private static final Logger logger = LoggerFactory.getLogger(ScriptTaskExecutor.class);
	
	private TaskContext taskContext;
	/**
	 * Fixed at construction and compared case-insensitively with the three SCRIPT1_* names, which
	 * choose the branches in both beforeExecution and afterExecution.
	 */
	private String taskType;
	private ScriptTaskInfo scriptTaskInfo = new ScriptTaskInfo();
	private SummaryTaskInfo sti;
	/**
	 * The same map carries "tag" from beforeExecution and "Exit Code" from afterExecution, so an
	 * execute task's final result holds both.
	 */
	private Map<String, Object> taskProperties = new HashMap<String, Object>();
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Specific constructor that requires the taskType to be passed in.
	 * 
	 * @param taskType the type of script task this executor handles
	 */
	private ScriptTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.job.executor.TaskExecutor#beforeExecution(com.melrotra.dp.xsb.job.TaskContext)
	 */
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		// Throws before any field is assigned, so a resumed job never gets a context or a
		// SCRIPT_TASK_INFO property.
		if (JobAndTaskContextUtils.isJobResumed(taskContext)) {
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.RESUME_OPERATION_UNSUPPORTED.toString());
			throw new UnsupportedException("Resume operation is currently unsupported.");
		}
		this.taskContext = taskContext;
		
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");

		// Uses the task type from the parameters, not the constructor's taskType.
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());	
		
		if (taskType.equalsIgnoreCase("SCRIPT1_DECOMPOSE_TASK")) {
			taskContext.setStepExecutorType("SCRIPT_RESOLVE_CHUNK_EXEC");
		} else if (taskType.equalsIgnoreCase("SCRIPT1_EXECUTE_TASK")) {
			taskContext.setStepExecutorType("SCRIPT_COMMAND_CHUNK_EXEC");
		} else if (taskType.equalsIgnoreCase("SCRIPT1_MAINTENANCE_TASK")) {
			taskContext.setStepExecutorType("SCRIPT_MAINTENANCE_CHUNK_EXEC");
			// Maintenance tasks return here, so no commands are read and no SCRIPT_TASK_INFO is
			// stored.
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
			return result;
		}
		
		// Defaults: both true. stopExecOnFailure keeps true when scripts are not run in order.
		boolean runInOrder = true;
		boolean stopExecOnFailure = true;
		List<Map<String, Object>> commands = null;
		JobsessionContext jc = taskContext.getJobsessionContext();
		// With no RESOLVE_JOB_TASK parameter, the commands and options come from the policy spec's
		// "commands" and "option" entries.
		if (taskContext.getParameters().getParameter("RESOLVE_JOB_TASK") == null) {
			EndeavourPolicyDTO policyDTO = jc.getPolicySnapshot();
			Map<String, Object> policySpec = policyDTO.getSpec();
			commands = (List<Map<String, Object>>) policySpec.get("commands");
			Map<String, Object> options = (Map<String, Object>) policySpec.get("option");
			runInOrder = (Boolean) options.get("runScriptsInOrder");
			if (runInOrder) {
				stopExecOnFailure = (Boolean) options.get("stopExecOnFailure");
			}
		} else {
			Map<String, Object> cmd = new HashMap<String, Object>(1);
			EndeavourPolicyDTO.Script script = jc.getPolicySnapshot().getScript();
			// The value RESOLVE_JOB_TASK_NOP selects the post-script, and any other non-null value
			// selects the pre-script.
			if (taskContext.getParameters().getParameter("RESOLVE_JOB_TASK").equals("RESOLVE_JOB_TASK_NOP")) {
				// postScript
				if (script.getPostGuest()==null) {
					cmd.put("desc", "postScript");
					String postScriptcmd = script.getPostScript();
					// Each placeholder is replaced only when its job property is set, otherwise it
					// stays literal. For example, "notify.sh _STATE_ _VOLUMES_" with state "done"
					// and volumes "a b" becomes "notify.sh done 'a b'".
					if (jc.getProperty("JOB_POSTSCRIPT_STATE") != null) {
						postScriptcmd = postScriptcmd.replace("_STATE_", (String) jc.getProperty("JOB_POSTSCRIPT_STATE"));
					}
					if (jc.getProperty("JOB_POSTSCRIPT_STATUS") != null) {
						postScriptcmd = postScriptcmd.replace("_STATUS_", (String) jc.getProperty("JOB_POSTSCRIPT_STATUS"));
					}
					if (jc.getProperty("JOB_POSTSCRIPT_VOLUMES") != null) {
						postScriptcmd = postScriptcmd.replace("_VOLUMES_", "'" + (String) jc.getProperty("JOB_POSTSCRIPT_VOLUMES") + "'");
					}
					cmd.put("data", postScriptcmd);
				} else {
					cmd.put("desc", "postScript on Guest");
					// On a guest, a marker string replaces the script text as the command data.
					cmd.put("data", "__POLICY_RUN_POSTSCRIPT_ON_GUEST__");
				}
				scriptTaskInfo.setNextCommandIndex(0);
			} else {
				// preScript
				if (script.getPreGuest()==null) {
					cmd.put("desc", "preScript");
					cmd.put("data", script.getPreScript());
				} else {
					cmd.put("desc", "preScript on Guest");
					cmd.put("data", "__POLICY_RUN_PRESCRIPT_ON_GUEST__");
				}
				scriptTaskInfo.setNextCommandIndex(1);
			}
			// A single-command list, so the pre- or post-script flows through the same code as
			// policy commands.
			commands = new ArrayList<Map<String, Object>>(Collections.singletonList(cmd));
			Boolean csoe = script.getContinueScriptsOnError();
			// A null continue flag means stop on failure, and true means continue. runInOrder
			// stays true on this path.
			stopExecOnFailure = csoe == null?true:!csoe.booleanValue();
		}
		scriptTaskInfo.setStopExecOnFailure(stopExecOnFailure);
			
		if (taskType.equalsIgnoreCase("SCRIPT1_DECOMPOSE_TASK")) {
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), commands.size());

			// In-order runs count as one script and unordered runs count each command, so three
			// unordered commands give 3.
			if (runInOrder) {
				scriptTaskInfo.setScriptsCount(1);
			} else {
				scriptTaskInfo.setScriptsCount(commands.size());
			}
		}	else if (taskType.equalsIgnoreCase("SCRIPT1_EXECUTE_TASK")) {
			Integer scriptIndex = (Integer) taskContext.getParameters().getParameter("ScriptIndex");
			Map<String, Object> command = commands.get(scriptIndex);
			scriptTaskInfo.setCommand(command);
			// scriptIndex is incremented in place. The next index is recorded only when the run is
			// in order and a command remains: index 1 of 3 gives 2, while index 2 of 3 leaves any
			// earlier value, such as the 0 or 1 set for a single pre- or post-script.
			if (runInOrder && ((scriptIndex = scriptIndex + 1) < commands.size())) {
				scriptTaskInfo.setNextCommandIndex(scriptIndex);
			}
			
			// One description serves as the summary node name, the start log and the task "tag".
			String description = getCommandDescription(command);				
			
			sti.setNodeName(description);
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.START_POLICY_TASK_SCRIPT.toString(), description, 
					taskContext.getTaskId());
			// Update task properties
			taskProperties.put("tag", description);
			result.setProperties(taskProperties);
		}
		
		// Save script task info to task context
		this.taskContext.setProperty("SCRIPT_TASK_INFO", scriptTaskInfo);
		
		return result;
	}

	/**
	 * Returns the command's description, or the first word of its data followed by " ..." when none is given.
	 * 
	 * @param command the command map
	 * @return the description of the command
	 */
	private String getCommandDescription(Map<String, Object> command) {
		String description = (String)command.get("desc");
		
		if (description == null || description.isEmpty()) {	
			String commandString = (String)command.get("data");
			// Splits on single whitespace characters, so "backup.sh --full" gives "backup.sh ...".
			String [] commands = commandString.split("\\s");
			// Data made only of whitespace splits into an empty array, and the description then
			// stays null or empty.
			if (commands.length > 0) {
				description = commands[0];
				description += " ...";
			}
		}
		return description;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.job.executor.TaskExecutor#getTaskContext()
	 */
	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.job.executor.TaskExecutor#afterExecution(com.melrotra.dp.xsb.commons.policy.XSBStatus)
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status becomes UNKNOWN before setStatus runs.
		status = (status == null ? XSBStatus.UNKNOWN : status);
		ExecutionResult result = new ExecutionResult();		
		setStatus(result, status);				

		// A failure to record the summary is only logged, and status handling goes on.
		try {
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SCRIPTTASKEXECUTOR_UPDATE_FAILED.toString(), e.getLocalizedMessage());
		}

		if (taskType.equalsIgnoreCase("SCRIPT1_MAINTENANCE_TASK")) {			
			// The maintenance status comes from CLEANUP_TASK_STATUS. If that value is not an
			// XSBStatus it is ignored and the status set above remains. This return also skips the
			// failure check below.
			setStatus(result, taskContext.getProperty("CLEANUP_TASK_STATUS"));
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
			return result;
		} else if (taskType.equalsIgnoreCase("SCRIPT1_EXECUTE_TASK")) {
			taskProperties.put("Exit Code", scriptTaskInfo.getExitCode());
			result.setProperties(taskProperties);
		}
		
		// A failed script overrides the passed status with PARTIAL or FAILED, although cancel and
		// stop requests still take precedence inside setStatus.
		if (scriptTaskInfo.isTaskFailed()) {
			setStatus(result, scriptTaskInfo.isTaskPartialFailure() ? XSBStatus.PARTIAL : XSBStatus.FAILED);
			if (taskContext.getParameters().getParameter("RESOLVE_JOB_TASK") != null) {
				// A failed pre- or post-script with stop-on-failure sets SKIP_JOB_POSTSCRIPT on
				// the job session.
				if (scriptTaskInfo.isStopExecOnFailure()) {
					taskContext.getJobsessionContext().setProperty("SKIP_JOB_POSTSCRIPT", true);
				}
			}
		}
		
		if (taskType.equalsIgnoreCase("SCRIPT1_DECOMPOSE_TASK")) {
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		} else {
			// The elapsed time is formatted only for the end log of non-decompose tasks.
			String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.END_POLICY_TASK_SCRIPT.toString(), sti.getNodeName(), timeCompletion, sti.getExecutionResult().toString(), 
					scriptTaskInfo.getExitCode(), taskContext.getTaskId());
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.job.executor.TaskExecutor#stop(java.util.Map)
	 */
	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.JOB_STOP_REQUEST.toString());
		// Only records the request, and the next setStatus call then reports STOPPED.
		JobAndTaskContextUtils.setJobStopRequested(taskContext);		
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.job.executor.TaskExecutor#cancel(java.util.Map)
	 */
	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.JOB_CANCEL_REQUEST.toString());
		// Only records the request, and the next setStatus call then reports FAILED with results
		// CANCELLED.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.job.executor.TaskExecutor#customAction(java.lang.String, java.util.Map)
	 */
	@Override
	public void customAction(String actionName, Map<String, Object> params) {	
	}

	/**
	 * Sets status and results.
	 * 
	 * @param result the execution result to update
	 * @param objStatus the status to apply
	 */
	private void setStatus(ExecutionResult result, Object objStatus) {
		// Cancel is checked before stop. The result changes only for an XSBStatus argument, and
		// any other value leaves it as it was.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			if (objStatus instanceof XSBStatus) {
				result.setStatus(XSBStatus.FAILED);
				result.setResults(XSBStatus.CANCELLED);
				sti.setExecutionResult(result.getStatus());
			}
		} else if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
			// Stop replaces any status with STOPPED, even when the argument is not an XSBStatus.
			setStatusAndResults(result, XSBStatus.STOPPED);
		} else {
			setStatusAndResults(result, objStatus);
		}
	}
	
	/**
	 * Helper method that assists main status setting method.
	 * 
	 * @param result the execution result to update
	 * @param objStatus the status to apply
	 */
	private void setStatusAndResults(ExecutionResult result, Object objStatus) {
		// Values that are not XSBStatus, such as a missing property, leave the result and the
		// summary unchanged.
		if (objStatus instanceof XSBStatus) {
			result.setStatus((XSBStatus) objStatus);
			result.setResults(result.getStatus().toString());
			sti.setExecutionResult(result.getStatus());
		}
	}
}
