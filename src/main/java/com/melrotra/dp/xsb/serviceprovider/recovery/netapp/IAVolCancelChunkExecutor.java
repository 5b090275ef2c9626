/*
 * Runs the same cleanup steps as IAVolEndChunkExecutor, which it extends, but reports the run as a
 * cancel. Its inherited addSteps prepends the session overwrite and data-loading steps on a
 * resumed job before destroySnapshotCloneStep. The overrides change the post-script state, the
 * result messages and the actions a failed run offers.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This chunk executor exists to represent executing the steps loaded during an {@link IAVolEndChunkExecutor}.<br>
 * <br>
 */
@Component("IAvolcancelChunkExecutor")
@Scope("prototype")
public class IAVolCancelChunkExecutor extends IAVolEndChunkExecutor {

    
    @Override
    public String getPostScriptState() {
        // Replaces the parent's "IA_END" state, so post-scripts see a cancel rather than an end.
        return "IA_CANCEL";
    }

    @Override
    public List<String> addCleanupSteps(NetAppJobContext vnajc) {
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
        // Returns null where the parent returns INFO_SESSION_RESULT_IA_ENDSTOPPED, so a stopped
        // cancel gets no stopped-result message of its own.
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
        // Builds a new set on each call holding only the cancel action, where the parent offers
        // the end action instead.
        Set<JobAction> jobActions = new HashSet<JobAction>();
        jobActions.add(NetAppJobAction.cancelIAVol());
        return jobActions;
    }

    @Override
    public Set<JobAction> getSuccessActions() {
        return null;
    }
    
}
