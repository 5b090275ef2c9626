package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;

import java.util.List;

/**
 * One step of a recovery job, run by a step chunk executor against the job context, reporting its
 * progress through the status updater.
 */
public interface RecoveryJobStep<T extends RecoveryJobContext> {

	String getStepName(JobsessionContext jc, T jobContext);

	void run(JobsessionContext jc, T jobContext, RecoveryStatusUpdater statusUpdater);

	/** The names of the step beans to run after this one, or null. */
	List<String> addExtraSteps();

	/** Whether the step counts in the task's progress. */
	boolean isProgress();
}
