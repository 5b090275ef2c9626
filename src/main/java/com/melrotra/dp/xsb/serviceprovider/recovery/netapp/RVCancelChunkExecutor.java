/*
 * Describes a restore-volume cancel chunk that runs no steps of its own. It supplies the
 * post-script state label and the cancel, cancel-failed and cancelled messages. It returns null
 * for the stopped and cleanup messages, the cleanup steps, the follow-up tasks and the success
 * actions. Prototype scope makes Spring create a new instance on each bean lookup.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RVcancelChunkExecutor")
@Scope(value = "prototype")
public class RVCancelChunkExecutor extends StepChunkExecutor {
	
	
	@Override
	public String getPostScriptState() {
		return "RESTORE_VOLUME_CANCEL";
	}

	@Override
	public List<String> addSteps(NetAppJobContext vnajc) {
		// Returns an empty list, not null, so this chunk hands back zero steps.
		return new ArrayList<>();
	}

	@Override
	public List<String> addCleanupSteps(NetAppJobContext vnajc) {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_RV_CANCEL;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_RV_CANCELFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_RV_CANCELLED;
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
	public JobTaskParameters getFailedTask(JobTaskParameters jp) {		
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {		
		return null;
	}

	@Override
	public Set<JobAction> getFailedActions() {
		// After a failure, the only action offered is cancelling the restore volume again. The
		// auto-cleanup flag is not consulted here, and success offers no actions at all (null).
		Set<JobAction> jobActions = new HashSet<JobAction>();
		jobActions.add(NetAppJobAction.cancelRV());
		return jobActions;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}

	
}
