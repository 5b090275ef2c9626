/*
 * Configures a prototype-scoped chunk executor for an instant-recovery job. It supplies the
 * ordered step names, an optional cleanup step list taken from IVEndChunkExecutor, and the log
 * message constants for each stage. Mode flags read from the recovery job context decide the
 * post-script state, the follow-up task and the failure actions. When a delayed cluster rescan is
 * needed, the success task becomes a rescan task and the mode task is handed to the context
 * through setNextTask.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Implementation of the Instant Recovery job.
 */
@Component("RECOVERY_VMWARE_LDIVrecoveryChunkExecutor")
@Scope("prototype")
public class LDIVRecoveryChunkExecutor extends VMwareNetAppStepChunkExecutor {

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Recovery mode is tested before clone mode, so if both flags were set the result is
	 * "IV_PRODUCTION"; with neither set it falls back to "IV_TEST".
	 */
	public String getPostScriptState() {
		VMwareNetAppJobContext rjc = getRecoveryJobContext();

		if (rjc.isRecoveryMode()) {
			return "IV_PRODUCTION";
		} else if (rjc.isCloneMode()) {
			return "IV_CLONE";
		}
		
		return "IV_TEST";
	}

	/**
	 * The implementation of this method generates the total list of steps that
	 * are executed as part of a full IV job.
	 */
	public List<String> addSteps() {
		// Names are returned in insertion order, from waiting for the session first to setting the
		// vApp start order last.
		List<String> steps = new ArrayList<String>();
		steps.add("waitForSessionStep");
		steps.add("loadCatalogDataStep");
		steps.add("loadNetAppDataStep");
		steps.add("loadVMwareDataStep");
		steps.add("restoreOffloadedSnapshotStep");
		steps.add("createSnapshotCloneStep");
		steps.add("mountNfsVolumeStep");
		steps.add("mountNfsDatastoreStep");
		steps.add("mapLunStep");
		steps.add("locateLunStep");
		steps.add("mountVmfsDatastoreStep");
		steps.add("createVappStep");
		steps.add("createVmStep");
		steps.add("setVappStartOrderStep");

		return steps;
	}

	/**
	 * Generates the list of steps that must be executed to clean-up a LDIV job,
	 * or null when auto cleanup is not requested.
	 */
	public List<String> addCleanupSteps() {
		// Get the complete context containing the job request from the caller
		VMwareNetAppJobContext vnajc = getRecoveryJobContext();
		// Without auto cleanup the caller gets null rather than an empty list, so callers must
		// handle null.
		if (vnajc.isAutoCleanup()) {
			return IVEndChunkExecutor._addSteps();
		}
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_START;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTSTOPPED;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEAN;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEANED;
	}

	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		// Returns null for every input, ignoring both arguments.
		return null;
	}

	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		String taskName = null;
		String taskType = null;

		// Recovery mode wins over clone mode; when neither flag is set, both name and type stay
		// null.
		if (getRecoveryJobContext().isRecoveryMode()) {
			taskName = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_LDIV_RECOVER_RRP);
			taskType = "LDIV_RRP_TASK";
		} else if (getRecoveryJobContext().isCloneMode()) {
			taskName = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_LDIV_CLONE);
			taskType = "LDIV_CLONE_TASK";
		}

		// A needed rescan takes priority: jp is turned into the cluster rescan task even when no
		// mode task was chosen.
		if (getRecoveryJobContext().isDelayedClusterRescanNeeded()) {
			// Run the cluster rescan first and remember the task that follows it
			if (taskName != null && taskType != null) {
				getRecoveryJobContext().setNextTask(taskName, taskType);
			}
			jp.setTaskType(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
			jp.setTaskExecutorType("RECOVERY_VMWARE_CLUSTER_RESCAN_TASK");
			return jp;
		} else if (taskName != null && taskType != null) {
			jp.setTaskType(taskName);
			jp.setTaskExecutorType(taskType);
			return jp;
		}
		return null;
	}

	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		// With auto cleanup on, the result is null, not an empty set.
		if (!getRecoveryJobContext().isAutoCleanup()) {
			Set<JobAction> jobActions = new HashSet<JobAction>();
			// A NO_SOURCES failure yields an empty set; every other reason gets both the startLDIV
			// and cancelIV actions.
			if (reason != RecoveryJobException.Reason.NO_SOURCES) {
				jobActions.add(VMwareNetAppJobAction.startLDIV(getRecoveryJobContext()));
				jobActions.add(VMwareNetAppJobAction.cancelIV(getRecoveryJobContext()));
			}
			return jobActions;
		} else {
			return null;
		}
	}

	public Set<JobAction> getSuccessActions() {
		// Each call returns a new, empty, insertion-ordered set.
		return new LinkedHashSet<JobAction>();
	}
}
