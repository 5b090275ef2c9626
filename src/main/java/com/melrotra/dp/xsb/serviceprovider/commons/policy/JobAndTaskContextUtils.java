/*
 * Reads and writes job-level and task-level flags and results kept as named properties on the job
 * session and task contexts, and builds the extra job tasks and runs the commands for a policy's
 * pre and post scripts and snapshot scripts. Cancel, stop, resume and catalog flags live in the
 * job session context that all tasks of a job share, while task completion status lives in each
 * task's own context. Script handling reads the policy snapshot's script settings, picks a guest
 * script when one has a non-blank href and otherwise a local command string, and reports success
 * as a boolean. Summary task infos sit in one shared list in the job session context that is
 * locked during reads and writes.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.ScriptUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is utility class to hold set/get of JOB and JOB_TASK Context
 * parameters.
 *
 */
public class JobAndTaskContextUtils {
	private static Logger logger = LoggerFactory
			.getLogger(JobAndTaskContextUtils.class);
	public static final String _SNAPSHOTS_ = "_SNAPSHOTS_";
	/**
	 * Only a Boolean stored under JOB_CANCEL_REQUESTED counts; a missing key or a value of any
	 * other type reads as false.
	 */
	public static boolean isJobCancelRequested(TaskContext taskContext) {
		Object taskCancelRequestedObject = taskContext.getJobsessionContext()
				.getProperty("JOB_CANCEL_REQUESTED");
		if (taskCancelRequestedObject != null
				&& taskCancelRequestedObject instanceof Boolean) {
			return ((Boolean) taskCancelRequestedObject);
		}
		return false;
	}
	
	/**
	 * Reads the same catalogCompletedObjects key that setCancelParams writes, and logs the raw
	 * value before checking it; a non-Boolean value gives false.
	 */
	public static boolean catalogAlreadyProtectedResources(TaskContext taskContext) {
		Object taskCatalogObject = taskContext.getJobsessionContext()
				.getProperty("catalogCompletedObjects");
		logger.info("Catalog already protected resources:" + taskCatalogObject);
		if (taskCatalogObject != null
				&& taskCatalogObject instanceof Boolean) {
			return ((Boolean) taskCatalogObject);
		}
		return false;
	}

	/**
	 * Same check as the TaskContext overload, for callers that hold only the job session context.
	 */
	public static boolean isJobCancelRequested(JobsessionContext jobSessionContext) {
		Object taskCancelRequestedObject = jobSessionContext
				.getProperty("JOB_CANCEL_REQUESTED");
		if (taskCancelRequestedObject != null
				&& taskCancelRequestedObject instanceof Boolean) {
			return ((Boolean) taskCancelRequestedObject);
		}
		return false;
	}
	
	/**
	 * Only a Boolean under JOB_STOP_REQUESTED counts, so a job that was only cancelled reads false
	 * here.
	 */
	public static boolean isJobStopRequested(TaskContext taskContext) {
		Object taskCancelRequestedObject = taskContext.getJobsessionContext()
				.getProperty("JOB_STOP_REQUESTED");
		if (taskCancelRequestedObject != null
				&& taskCancelRequestedObject instanceof Boolean) {
			return ((Boolean) taskCancelRequestedObject);
		}
		return false;
	}
	
	
	
	/**
	 * Reads RESUME_EXECUTION, which reSetJobCancelRequest sets to true, so a job whose cancel was
	 * reset reports as resumed.
	 */
	public static boolean isJobResumed(TaskContext taskContext) {
		Object jobResumedObject = taskContext.getJobsessionContext()
				.getProperty("RESUME_EXECUTION");
		if (jobResumedObject != null
				&& jobResumedObject instanceof Boolean) {
			return ((Boolean) jobResumedObject);
		}
		return false;
	}

	public static void setJobCancelRequested(TaskContext taskContext) {
		taskContext.getJobsessionContext().setProperty(
				"JOB_CANCEL_REQUESTED", true);
	}
	
	/**
	 * A stop also sets the cancel flag, so code that checks only isJobCancelRequested still sees a
	 * stopped job as ending.
	 */
	public static void setJobStopRequested(TaskContext taskContext) {
		taskContext.getJobsessionContext().setProperty(
				"JOB_CANCEL_REQUESTED", true);
		taskContext.getJobsessionContext().setProperty(
				"JOB_STOP_REQUESTED", true);
	}

	/**
	 * Clears the cancel flag and marks the job as resumed in one call. JOB_STOP_REQUESTED is left
	 * as it was.
	 */
	public static void reSetJobCancelRequest(JobsessionContext jobContext) {
		jobContext.setProperty(
				"JOB_CANCEL_REQUESTED", false);
		jobContext.setProperty(
				"RESUME_EXECUTION", true);
	}

	/**
	 * Stored on the task's own context, not the shared job session context, so each task keeps its
	 * own status.
	 */
	public static void setTaskStatus(TaskContext taskContext, XSBStatus status) {
		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}

	public static void setJobSessionResults(TaskContext taskContext,
			XSBStatus status) {
		taskContext.getJobsessionContext().setProperty(
				"results", status);
	}
	
	public static void setJobSessionResults(JobsessionContext jobSesssionContext,
			XSBStatus status) {
		jobSesssionContext.setProperty(
				"results", status);
	}
	
	/**
	 * Copies only catalogCompletedObjects from params; if the map has no such key, the property is
	 * set to null.
	 */
	public static void setCancelParams(TaskContext taskContext, Map<String, Object> params) {
		taskContext.getJobsessionContext().setProperty(
				"catalogCompletedObjects", params.get("catalogCompletedObjects"));
	}

	/**
	 * Unlike catalogAlreadyProtectedResources, there is no instanceof check here: a stored
	 * non-Boolean value makes the cast throw ClassCastException, while a missing value gives
	 * false.
	 */
	public static boolean catalogCompletedObjects(TaskContext taskContext) {
		return taskContext.getJobsessionContext().getProperty("catalogCompletedObjects") != null ?  
				((Boolean) taskContext.getJobsessionContext().getProperty("catalogCompletedObjects")).booleanValue()
				: false;
	}
	
	/**
	 * A task that never set a status counts as COMPLETED.
	 */
	public static XSBStatus getTaskStatus(TaskContext taskContext) {
		Object taskStatus = taskContext.getProperty("TASK_COMPLETION_STATUS");
		if (taskStatus != null) {
			return (XSBStatus) taskStatus;
		}
		return XSBStatus.COMPLETED;
	}

	/**
	 * The SUMMARY_TASK_INFO list must already be in the job session context, because synchronizing
	 * on null throws NullPointerException. The loop returns the first entry whose id equals the
	 * task's id as a long, or null when none matches.
	 */
	public static SummaryTaskInfo getSummaryTaskInfo(TaskContext taskContext) {
		
			@SuppressWarnings("unchecked")
			List<SummaryTaskInfo> list = (List<SummaryTaskInfo>) taskContext
					.getJobsessionContext().getProperty("SUMMARY_TASK_INFO");
			// Locks the same list that addSummaryTaskInfo locks, so a search never overlaps an add
			// made through these methods.
			synchronized (list) {
				Iterator<SummaryTaskInfo> iterator = list.iterator();
				while (iterator.hasNext()) {
					SummaryTaskInfo sti = iterator.next();
					if (sti.getTaskId() == taskContext.getTaskId().longValue()) {
						return sti;
					}
				}
			}
		return null;
	}

	public static void addSummaryTaskInfo(TaskContext taskContext,
			SummaryTaskInfo sti) {
		@SuppressWarnings("unchecked")
		List<SummaryTaskInfo> list = (List<SummaryTaskInfo>) taskContext
				.getJobsessionContext().getProperty("SUMMARY_TASK_INFO");

		// Holds the list's lock around the add so getSummaryTaskInfo cannot iterate mid-change;
		// the list must already exist, as in getSummaryTaskInfo.
		synchronized (list) {
			taskContext.getJobsessionContext().addPropertyToList(
					"SUMMARY_TASK_INFO", sti);
		}
	}

	/**
	 * When the policy has a pre script, either a non-blank command or a guest script with an href,
	 * the caller gets back a pre-script task in place of the resolve task. The resolve task's
	 * parameters go with it as their toString form under RESOLVE_JOB_TASK.
	 */
	public static JobTaskParameters 
	addPreScriptJobTask( JobsessionContext jobContext, 
			             JobTaskParameters resolveJobTask){

			if (isScriptOrGuestScriptDefined( jobContext, true )){
				JobTaskParameters preScriptJobTask = getScriptJobTask(jobContext,true,false);
				preScriptJobTask.setParameter("RESOLVE_JOB_TASK", resolveJobTask.getParameters().toString());
				return preScriptJobTask;
			}

		return resolveJobTask;
	}
	
	/**
	 * subPolicyType must be non-null, since equals is called on it directly. Replication and both
	 * offload and archive types get the resolve task back unchanged, with no pre-script check.
	 */
	public static JobTaskParameters 
	addPreScriptJobTask( JobsessionContext jobContext, 
			             JobTaskParameters resolveJobTask, String subPolicyType ){
			//If the subpolicy type is one of replication,spp offload or spp archive then don't resolve 
			//pre scripts
				if (subPolicyType.equals("REPLICATION") || subPolicyType.equals("SPPOFFLOAD") ||
					subPolicyType.equals("SPPARCHIVE")) {
					return resolveJobTask;
				}
				if (isScriptOrGuestScriptDefined( jobContext, true )){
					JobTaskParameters preScriptJobTask = getScriptJobTask(jobContext,true,false);
					preScriptJobTask.setParameter("RESOLVE_JOB_TASK", resolveJobTask.getParameters().toString());
					return preScriptJobTask;
				}
		return resolveJobTask;
	}

	public static List<JobTaskParameters> addPostScriptJobTask(JobsessionContext jobContext) {
		return addPostScriptJobTask(jobContext, false);
	}
	
	/**
	 * Unlike the pre-script overload, a null subPolicyType is allowed and is handled like any
	 * other type. The three excluded types get null, the same value the caller gets when no post
	 * script is defined.
	 */
	public static List<JobTaskParameters> addPostScriptJobTask(JobsessionContext jobContext,String subPolicyType) {
		if( subPolicyType != null ) {
			if( subPolicyType.equals("REPLICATION") || subPolicyType.equals("SPPOFFLOAD")
					|| subPolicyType.equals("SPPARCHIVE")) {
				// Don't execute post scripts for these sub policy types.
				return null;
			}
		}
		return addPostScriptJobTask(jobContext, false);
	}

	/**
	 * Any non-null SKIP_JOB_POSTSCRIPT value suppresses the post script. The returned list is a
	 * mutable ArrayList holding one task, so callers can add to it.
	 */
	public static List<JobTaskParameters> addPostScriptJobTask(JobsessionContext jobContext, boolean isMultiple){
		if(jobContext.getProperty("SKIP_JOB_POSTSCRIPT") == null){
			if (isScriptOrGuestScriptDefined(jobContext, false)) {
				JobTaskParameters postScriptJobTask = getScriptJobTask(jobContext, false, isMultiple);
				// The post-script task has no resolve task to carry, so it gets the
				// RESOLVE_JOB_TASK_NOP marker in place of the serialized parameters the pre-script
				// task carries.
				postScriptJobTask.setParameter("RESOLVE_JOB_TASK",
						"RESOLVE_JOB_TASK_NOP");
				return new ArrayList<>(Collections.singletonList(postScriptJobTask));
			}
		}
		return null;
	}

	public static List<JobTaskParameters>
	addPreAndPostSnapJobTask( JobsessionContext jobContext,
							  List<JobTaskParameters> resolvedJobTaskParameters ){
		return addPreAndPostSnapJobTask(jobContext, resolvedJobTaskParameters, null);
	}

	public static List<JobTaskParameters>
	addPreAndPostSnapJobTask( JobsessionContext jobContext,
							  List<JobTaskParameters> resolvedJobTaskParameters, String sessionId ){
		// Only the first task's executor type is checked; a data-masking first task, or an empty
		// list, skips snapshot-script wrapping.
		if(resolvedJobTaskParameters.isEmpty() || resolvedJobTaskParameters.get(0).getTaskExecutorType().equals("APPLICATION_DATAMASKING_TASK")) {
			return resolvedJobTaskParameters;
		}
		// Wrapping happens when a pre or a post snapshot script is defined, each counted as either
		// a non-blank command or a guest snapshot script with an href.
		if (isSnapScriptOrGuestSnapScriptDefined(jobContext, true)||isSnapScriptOrGuestSnapScriptDefined(jobContext, false)) {
			//If it contains virtual server return resolvedJobTaskParameters 
			if(PolicyUtilsImpl.doesProtectionPolicyContainVirtualServer(jobContext, sessionId)) {
				return resolvedJobTaskParameters;
			}
			// The resolved tasks are kept in the job session context under RESOLVED_JOB_TASKS
			// because the caller receives only the single wrapper task in their place.
			jobContext.setProperty("RESOLVED_JOB_TASKS", resolvedJobTaskParameters);
			JobTaskParameters preAndPostSnapJobTask = new JobTaskParameters();
			preAndPostSnapJobTask.setJobsessionId(jobContext.getSessionId());
			preAndPostSnapJobTask.setTaskType("Pre and Post Snap");
			preAndPostSnapJobTask.setTaskName("basicOneStepJob");
			preAndPostSnapJobTask.setTaskExecutorType("PRE_AND_POST_SNAP_TASK");
			preAndPostSnapJobTask.setWeight(1);
			// The resource id is fixed per session, for example session 42 gives
			// 42_JOB_PRE_AND_POST_SNAP_TASK, so there is one such task per job session.
			preAndPostSnapJobTask.setResourceId(jobContext.getSessionId() + "_JOB_PRE_AND_POST_SNAP_TASK");
			return new ArrayList<>(Collections.singletonList(preAndPostSnapJobTask));
		}
		return resolvedJobTaskParameters;
	}

	/**
	 * Runs the plain pre or post script (not the snapshot one) through the shared runner, which
	 * takes the job session id as a string.
	 */
	public static boolean runScript(JobsessionContext jobContext,  String jobSessionId,
							 boolean isPreScript, Map<String, String> substituteCmdParms, CommonsFactory commonsFactory){
			return runSnapScript( jobContext, jobSessionId, isPreScript, substituteCmdParms, commonsFactory, false);
	}
	public static boolean runSnapScript(JobsessionContext jobContext, String jobSessionId,
										boolean isPreSnap, Map<String, String> substituteCmdParms, CommonsFactory commonsFactory){
			return runSnapScript(jobContext, jobSessionId, isPreSnap, substituteCmdParms, commonsFactory, true);
	}
	
	public static boolean isPostSnapCmd(JobsessionContext jobContext){
		return isSnapScriptOrGuestSnapScriptDefined( jobContext, false );
	}

	/**
	 * The guest script takes priority; if none is defined, the local command runs, and when that
	 * command is also null or blank nothing runs and the result is true. With no script settings
	 * at all the result is also true. Error tolerance is applied inside the two helpers.
	 */
	private static boolean runSnapScript(JobsessionContext jobContext, String jobSessionId, boolean isPreTypeScript,
			Map<String, String> substituteCmdParms, CommonsFactory commonsFactory, boolean isSnapScript) {
		boolean isOk = true;
		EndeavourPolicyDTO.Script script = jobContext.getPolicySnapshot().getScript();
		String subPolicyType = (String)jobContext.getProperty("action");
		if( subPolicyType != null ) {
			// A null or empty caller map is replaced by a new one, but a non-empty caller map is
			// written to, so the caller's map gains _SUBPOLICYTYPE_.
			if( substituteCmdParms == null || substituteCmdParms.isEmpty() ) {
				substituteCmdParms = new HashMap<>();
				substituteCmdParms.put("_SUBPOLICYTYPE_", subPolicyType);
			} else {
				substituteCmdParms.put("_SUBPOLICYTYPE_", subPolicyType);
			}
		}
		if (script != null) {
			EndeavourPolicyDTO.GuestScript gs = null;

			if (isSnapScript) {
				gs = isPreTypeScript ? script.getPreGuestSnap() : script.getPostGuestSnap();
			} else {
				gs = isPreTypeScript ? script.getPreGuest() : script.getPostGuest();
			}

			if (isGuestScriptDefined(gs)) {
				isOk = runScriptOnGuest(gs, jobContext, jobSessionId,
						substituteCmdParms,
						commonsFactory);
			} else {
				isOk = runScriptOnEcx(jobContext, jobSessionId,
						isSnapScript ? getSnapCmd(jobContext, isPreTypeScript) : getScriptCmd(script, isPreTypeScript),
						substituteCmdParms);

			}
		}
		return isOk;
	}

	private static String getSnapCmd(JobsessionContext jobContext, boolean isPreSnap) {
		EndeavourPolicyDTO.Script script = jobContext.getPolicySnapshot().getScript();
		if (script != null) {
			String s = isPreSnap ? script.getPreSnap() : script.getPostSnap();
			if (isNonEmptyString(s)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Builds a one-step script task that starts at ScriptIndex 0. The resource id is
	 * sessionId_JOB_PRESCRIPT or sessionId_JOB_POSTSCRIPT.
	 */
	private static JobTaskParameters getScriptJobTask(JobsessionContext jobContext,
													  boolean isPreScript, boolean isMultiple) {
		JobTaskParameters scriptJobTask  = new JobTaskParameters();
		scriptJobTask.setJobsessionId(jobContext.getSessionId());
		scriptJobTask.setTaskType("Execute (Script)");
		scriptJobTask.setTaskName("basicOneStepJob");
		scriptJobTask.setWeight(1);
		scriptJobTask.setParameter("ScriptIndex", 0);
		scriptJobTask.setTaskExecutorType("SCRIPT1_EXECUTE_TASK");
		String resourceId = jobContext.getSessionId() + "_JOB_" + ( isPreScript?"PRESCRIPT":"POSTSCRIPT");
		// For multiple post scripts, a random int suffix keeps resource ids apart. The int can be
		// negative, for example 42_JOB_POSTSCRIPT_-17, and two draws can in principle match.
		if(isMultiple) {
			Random r = new Random();
			resourceId  = resourceId + "_" + r.nextInt();
		}
		scriptJobTask.setResourceId(resourceId);
		return scriptJobTask;
	}

	public static boolean isScriptOrGuestScriptDefined(JobsessionContext jobContext, boolean isPreTypeScript) {
		return isScriptOrSnapScriptDefined(jobContext, isPreTypeScript, false);
	}

	private static boolean isSnapScriptOrGuestSnapScriptDefined(JobsessionContext jobContext, boolean isPreTypeScript) {
		return isScriptOrSnapScriptDefined(jobContext, isPreTypeScript, true);
	}

	/**
	 * Picks one of four guest/command pairs from the pre/post and snap flags, and reports true
	 * when either item of the chosen pair is usable. A null script setting means nothing is
	 * defined.
	 */
	private static boolean isScriptOrSnapScriptDefined(JobsessionContext jobContext, boolean isPreTypeScript,
			boolean isSnapTypeScript) {
		EndeavourPolicyDTO.Script script = jobContext.getPolicySnapshot().getScript();
		if (script != null) {
			EndeavourPolicyDTO.GuestScript gs;
			String s;
			if (isPreTypeScript) {
				gs = isSnapTypeScript ? script.getPreGuestSnap() : script.getPreGuest();
				s = isSnapTypeScript ? script.getPreSnap() : script.getPreScript();
			} else {
				gs = isSnapTypeScript ? script.getPostGuestSnap() : script.getPostGuest();
				s = isSnapTypeScript ? script.getPostSnap() : script.getPostScript();
			}

			if (isGuestScriptDefined(gs) || isNonEmptyString(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whitespace-only strings and non-String values, null included, count as empty.
	 */
	private static boolean isNonEmptyString(Object o) {
		return (o instanceof String) && !((String) o).trim().isEmpty();
	}

	/**
	 * Wraps the value in single quotes and rewrites each embedded quote as quote, backslash,
	 * quote, quote, so a POSIX shell reads it as one literal word. For example, it's becomes
	 * 'it'\''s'.
	 */
	private static String quoteArgument(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * A guest script counts only when its script info exists and has a non-blank href.
	 */
	private static boolean isGuestScriptDefined(Object o) {
		if (o instanceof EndeavourPolicyDTO.GuestScript) {
			EndeavourPolicyDTO.ScriptInfo si = ((EndeavourPolicyDTO.GuestScript) o).getScript();
			return isNonEmptyString(si == null ? null : si.getHref());
		}

		return false;
	}

	private static boolean runScriptOnGuest(EndeavourPolicyDTO.GuestScript gs, JobsessionContext jobContext,
			String jobSessionId, Map<String, String> substituteCmdParms, CommonsFactory commonsFactory) {
		Boolean continueScriptsOnError = jobContext.getPolicySnapshot().getScript().getContinueScriptsOnError();
		// A non-zero return from the guest run fails the step unless continueScriptsOnError is
		// explicitly true; null is treated as false.
		if (commonsFactory.getUtils().runScriptOnGuest(gs, substituteCmdParms, jobContext.getRunAsUserContext()) != 0L
				&& (continueScriptsOnError == null || !continueScriptsOnError)) {
			return false;
		}

		return true;
	}

	private static boolean runScriptOnEcx(JobsessionContext jobContext, String jobSessionId,
			String cmd, Map<String, String> substituteCmdParms) {
		if (cmd != null) {
			if (substituteCmdParms == null) {
				substituteCmdParms = new HashMap<>();
			}

			// Every occurrence of each key in the command is replaced literally with the quoted
			// value. For example, with _SUBPOLICYTYPE_ mapped to backup, run.sh _SUBPOLICYTYPE_
			// becomes run.sh 'backup'. Null or blank values are skipped, so their placeholders
			// stay in the command as written.
			for (Map.Entry<String, String> substCmdParm : substituteCmdParms.entrySet()) {
				if ((substCmdParm.getValue() != null) && !substCmdParm.getValue().trim().isEmpty()) {
					cmd = cmd.replace(substCmdParm.getKey(), quoteArgument(substCmdParm.getValue()));
				}
			}

			Boolean continueScriptsOnError = jobContext.getPolicySnapshot().getScript().getContinueScriptsOnError();
			// The command runs synchronously through ScriptUtils. A non-zero exit fails the step
			// unless continueScriptsOnError is explicitly true.
			if ((ScriptUtils.runCmd(cmd, jobSessionId).exitValue() != 0)
					&& (continueScriptsOnError == null || !continueScriptsOnError)) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Takes the job session id as a SessionIdentifier and passes the policy's script settings on
	 * directly. Unlike the string-id path, this path does not add _SUBPOLICYTYPE_ to the
	 * parameters.
	 */
	public static boolean runScript(JobsessionContext jobContext,  SessionIdentifier jobSessionId,
			boolean isPreScript, Map<String, String> substituteCmdParams, CommonsFactory commonsFactory) {
		EndeavourPolicyDTO.Script script = jobContext.getPolicySnapshot().getScript();
		return runSnapScript(script, jobSessionId, isPreScript, substituteCmdParams, commonsFactory, false);
	}
	
	/**
	 * On this path the helpers report raw success, and error tolerance is applied once at the end
	 * instead of inside each helper.
	 */
	private static boolean runSnapScript(EndeavourPolicyDTO.Script script, SessionIdentifier jobSessionId, boolean isPreTypeScript,
			Map<String, String> substituteCmdParms, CommonsFactory commonsFactory, boolean isSnapScript) {
		boolean isOk = true;
		if (script != null) {
			EndeavourPolicyDTO.GuestScript gs = null;

			if (isSnapScript) {
				gs = isPreTypeScript ? script.getPreGuestSnap() : script.getPostGuestSnap();
			} else {
				gs = isPreTypeScript ? script.getPreGuest() : script.getPostGuest();
			}

			if (isGuestScriptDefined(gs)) {
				isOk = runScriptOnGuest(gs, script, jobSessionId,
						substituteCmdParms,
						commonsFactory);
			} else {
				isOk = runScriptOnEcx(script, jobSessionId,
						isSnapScript ? getSnapCmd(script, isPreTypeScript) : getScriptCmd(script, isPreTypeScript),
						substituteCmdParms);

			}

			// A true flag turns any failure into success, while a false or null flag leaves the
			// helper's result as it was.
			Boolean continueScriptsOnError = script.getContinueScriptsOnError();
			if (continueScriptsOnError != null) {
				isOk = isOk || continueScriptsOnError;
			}
		}
		return isOk;
	}

	private static boolean runScriptOnGuest(EndeavourPolicyDTO.GuestScript gs, EndeavourPolicyDTO.Script script, SessionIdentifier jobSessionId, Map<String, String> substituteCmdParms, CommonsFactory commonsFactory) {
		// Here the SessionIdentifier is passed to the guest runner in place of a run-as user
		// context, and any non-zero return is a failure.
		if (commonsFactory.getUtils().runScriptOnGuest(gs, substituteCmdParms, jobSessionId) != 0L) {
			return false;
		}

		return true;
	}

	private static boolean runScriptOnEcx(EndeavourPolicyDTO.Script script, SessionIdentifier jobSessionId, String cmd, Map<String, String> substituteCmdParms) {
		if (cmd != null) {
			if (substituteCmdParms == null) {
				substituteCmdParms = new HashMap<>();
			}

			for (Map.Entry<String, String> substCmdParm : substituteCmdParms.entrySet()) {
				if ((substCmdParm.getValue() != null) && !substCmdParm.getValue().trim().isEmpty()) {
					cmd = cmd.replace(substCmdParm.getKey(), quoteArgument(substCmdParm.getValue()));
				}
			}

			// The command runs under the identifier's string form; its exit value alone decides
			// the result.
			if ((ScriptUtils.runCmd(cmd, jobSessionId.getID()).exitValue() != 0)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * script must be non-null here. Callers reach this only inside their own null checks.
	 */
	private static String getScriptCmd(EndeavourPolicyDTO.Script script, boolean isPreScript) {
		String s = isPreScript ? script.getPreScript() : script.getPostScript();
		return isNonEmptyString(s) ? s : null;
	}

	/**
	 * Null-tolerant, so it returns null when there are no script settings or the snapshot command
	 * is blank.
	 */
	private static String getSnapCmd(EndeavourPolicyDTO.Script script,
			boolean isPreSnap) {
		if (script != null) {
			String s = isPreSnap ? script.getPreSnap() : script.getPostSnap();
			if (isNonEmptyString(s)) {
				return s;
			}
		}
		return null;
	}
}
