/*
 * Chunk executor for cancelling a file restore: it adds no steps of its own, supplies session
 * result messages for before, failed and successful execution, and on failure offers the cancel_rf
 * action. Every other hook returns null.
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

/**
 * Prototype scope makes Spring create a new instance on each lookup of this bean name.
 */
@Component("RFcancelChunkExecutor")
@Scope("prototype")
public class RFCancelChunkExecutor extends StepChunkExecutor {

	@Override
	public String getPostScriptState() {
		return "RESTORE_FILE_CANCEL";
	}

	/**
	 * Returns an empty list, while addCleanupSteps below returns null, so the two are not
	 * interchangeable.
	 */
	@Override
	public List<String> addSteps(NetAppJobContext vnajc) {
		return new ArrayList<>();
	}

	@Override
	public List<String> addCleanupSteps(NetAppJobContext vnajc) {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_RF_CANCEL;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_RF_CANCELFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_RF_CANCELLED;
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

	/**
	 * Builds a new set on each call, holding a freshly built JobAction for cancel_rf so the cancel
	 * can be started again.
	 */
	@Override
	public Set<JobAction> getFailedActions() {
		Set<JobAction> jobActions = new HashSet<>();
		jobActions.add(NetAppJobAction.cancelRF());
		return jobActions;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}  

}
