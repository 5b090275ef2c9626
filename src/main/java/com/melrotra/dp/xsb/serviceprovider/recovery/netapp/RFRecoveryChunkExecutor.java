/*
 * Describes a restore-file recovery chunk to the step-based executor it extends. It supplies a
 * post-script state label and the ordered steps that load catalog data, load NetApp data and then
 * restore the file. It also supplies the log messages for start, failure, success, stop and
 * auto-cleanup. After a failure it offers actions to start or cancel the restore-file job again,
 * unless the job context has auto-cleanup turned on. Prototype scope makes Spring create a new
 * instance on each bean lookup.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RFrecoveryChunkExecutor")
@Scope(value = "prototype")
public class RFRecoveryChunkExecutor extends StepChunkExecutor {

	private static final Logger         logger         = LoggerFactory.getLogger(RFRecoveryChunkExecutor.class);	
	@Autowired
	private EnumMessageSource messageSource;	
	 
	@Override
	public String getPostScriptState() {
		return "RESTORE_FILE";
	}

	/**
	 * Builds a fresh three-entry list on each call. The order of the adds is the order in which
	 * the step names are handed back, so both data-loading steps come ahead of restoreFileStep.
	 */
	@Override
	public List<String> addSteps(NetAppJobContext vnajc) {
		LogUtil.jobLog(logger,"Restore file recovery steps");		
		List<String> steps = new ArrayList<>();
		steps.add("loadCatalogDataStep");
		steps.add("loadNetAppDataStep");
		steps.add("restoreFileStep");
		
		return steps;
	}

	@Override
	public List<String> addCleanupSteps(NetAppJobContext vnajc) {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {			
		return LogMessages.INFO_SESSION_RESULT_RF_START;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_RF_STARTFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {	
		return LogMessages.INFO_SESSION_RESULT_RF_STARTED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {	
		return LogMessages.INFO_SESSION_RESULT_RF_STARTSTOPPED;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return LogMessages.INFO_SESSION_RESULT_RF_STARTFAILED_AUTOCLEAN;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return LogMessages.INFO_SESSION_RESULT_RF_STARTFAILED_AUTOCLEANED;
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
		// The flag is read from the job context at call time, so the result follows the current
		// job. With auto-cleanup off, the result is a two-entry set holding the start and cancel
		// restore-file actions. With it on, the result is null rather than an empty set, while
		// getSuccessActions always returns an empty set.
		if (!getNetAppJobContext().isAutoCleanup()) {
			Set<JobAction> jobActions = new HashSet<JobAction>();
			jobActions.add(NetAppJobAction.startRF());
			jobActions.add(NetAppJobAction.cancelRF());
			return jobActions;
		} else {
			return null;
		}
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return new HashSet<JobAction>();
	}

	
}
