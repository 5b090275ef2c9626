/*
 * Spring prototype bean, so each lookup gets a new instance, that runs the same step list as
 * IAEndChunkExecutor but reports the IA_CANCEL post-script state and the cancel result messages.
 * It has no stopped or cleanup messages, no cleanup steps and no follow-up tasks on success or
 * failure. When the job fails for any reason except NO_SOURCES, it queues one cancel-IA action
 * built from the current job context.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("IAcancelChunkExecutor")
@Scope(value = "prototype")
public class IACancelChunkExecutor extends IAEndChunkExecutor {

	@Override
	public String getPostScriptState() {
		return "IA_CANCEL";
	}

	/**
	 * Returns null, as the parent does, instead of an empty list.
	 */
	@Override
	public List<String> addCleanupSteps() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_CANCEL;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_CANCELFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_CANCELLED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return null;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return null;
	}

	@Override
	public JobTaskParameters getFailedTask(JobTaskParameters jp,
			RecoveryJobException.Reason reason) {
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}

	/**
	 * NO_SOURCES yields an empty set; any other reason yields a set holding a single cancelIA
	 * action.
	 */
	@Override
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		Set<JobAction> jobActions = new HashSet<JobAction>();

		if (reason != RecoveryJobException.Reason.NO_SOURCES)
			jobActions.add(VMwareNetAppJobAction
					.cancelIA(getRecoveryJobContext()));

		return jobActions;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}
}
