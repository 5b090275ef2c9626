/*
 * Spring prototype bean that builds the step list which ends an IA session and reports IA_END with
 * its end, failed, ended and stopped result messages. addSteps flags the job context as ending
 * and, for a resumed job, first adds autoScheduleCleanupStep and reloads catalog, NetApp and
 * VMware data before the teardown steps. On failure, unless the reason is NO_SOURCES, it queues
 * one endIA action.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("IAendChunkExecutor")
@Scope(value = "prototype")
public class IAEndChunkExecutor extends VMwareNetAppStepChunkExecutor {

	public String getPostScriptState() {
		return "IA_END";
	}

	/**
	 * Each call returns a new mutable list, so callers may append to it without affecting other
	 * callers.
	 */
	public static List<String> getLoadSteps() {
		List<String> steps = new ArrayList<String>();

		steps.add("loadCatalogDataStep");
		steps.add("loadNetAppDataStep");
		steps.add("loadVMwareDataStep");

		return steps;
	}

	/**
	 * Steps run in list order, ending with the LUN rescan after the datastore, static target,
	 * clone and temporary snapshot steps.
	 */
	public static List<String> getRunStepsWithoutUnmountVmdk() {
		List<String> steps = new ArrayList<String>();

		steps.add("unmountDatastoreStep");
		steps.add("removeStatictTargetStep");
		steps.add("destroySnapshotCloneStep");
		steps.add("dismountSnapshotCloneStep");
		steps.add("RECOVERY_VMWARE_DestroyTempSnapshotStep");
		steps.add("rescanLunStep");

		return steps;
	}

	/**
	 * unmountVmdkStep is placed first, ahead of all seven teardown steps, giving seven steps in
	 * all.
	 */
	public static List<String> getRunSteps() {
		List<String> steps = new ArrayList<String>();

		steps.add("unmountVmdkStep");
		steps.addAll(getRunStepsWithoutUnmountVmdk());

		return steps;
	}

	/**
	 * Sets the ending flag on the job context each time it is called, before the list is built.
	 * For example, a resumed job gets 1 + 3 + 7 = 11 steps, while a fresh job gets only the 7 run
	 * steps.
	 */
	public List<String> addSteps() {
		VMwareNetAppJobContext vnajc = getRecoveryJobContext();
		vnajc.setEnding(true);

		List<String> steps = new ArrayList<String>();

		// Only a resumed job reloads the catalog, NetApp and VMware data, and it runs
		// autoScheduleCleanupStep before that reload.
		if (vnajc.isResuming()) {
			steps.add("autoScheduleCleanupStep");
			steps.addAll(getLoadSteps());
		}

		steps.addAll(getRunSteps());

		return steps;
	}

	public List<String> addCleanupSteps() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_END;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_ENDFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_ENDED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_ENDSTOPPED;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return null;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return null;
	}

	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}

	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}

	/**
	 * NO_SOURCES yields an empty set; any other reason yields a set holding a single endIA action
	 * built from the current job context.
	 */
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		Set<JobAction> jobActions = new HashSet<JobAction>();

		if (reason != RecoveryJobException.Reason.NO_SOURCES)
			jobActions.add(VMwareNetAppJobAction
					.endIA(getRecoveryJobContext()));

		return jobActions;
	}

	public Set<JobAction> getSuccessActions() {
		return null;
	}

}
