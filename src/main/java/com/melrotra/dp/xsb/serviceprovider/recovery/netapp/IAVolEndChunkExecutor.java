package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This chunk executor exists merely to represent executing the cleanup steps also used by the following IA
 * chunk executors:<br>
 * <br>
 * -- {@link IAVolRecoveryChunkExecutor}<br>
 * -- {@link IAVolCancelChunkExecutor}<br>
 * <br>
 * This executor will load steps during an IA_END that can then be executed as the chunk executor for the main job.<br>
 */
@Component("IAvolEndChunkExecutor")
@Scope("prototype")
public class IAVolEndChunkExecutor extends StepChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(IAVolEndChunkExecutor.class);
    
    @Override
    public String getPostScriptState() {
        return "IA_END";
    }
    
    /**
     * Creates the sequence of cleanup steps that destroy the snapshot clones.
     * 
     * @return the sequence of cleanup steps.
     */
    public static List<String> addSteps() {
        // Returns a new list on each call, so callers may append to it. IAVolRecoveryChunkExecutor
        // also returns it as its auto-cleanup list.
        List<String> steps = new ArrayList<String>();
        steps.add("destroySnapshotCloneStep");
        return steps;
    }
    
    @Override
    public List<String> addSteps(NetAppJobContext vnajc) {

        LogUtil.jobLog(logger, "IA Volume End (cleanup) steps");
        List<String> steps = new ArrayList<String>();
        
        // A resumed job runs these first, ahead of the destroy step, which reads volumes and
        // recovery points from the job context.
        if (vnajc.isResuming()) {
            steps.add("sessionOverwriteStep");
            steps.add("loadCatalogDataStep");
            steps.add("loadNetAppDataStep");
        }
        
        // The destroy step is always last.
        steps.addAll(addSteps());
        return steps;
    }

    @Override
    public List<String> addCleanupSteps(NetAppJobContext vnajc) {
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
        Set<JobAction> jobActions = new HashSet<JobAction>();
        // A failed end offers only endIAVol; a successful end offers no actions.
        jobActions.add(NetAppJobAction.endIAVol());
        return jobActions;
    }

    @Override
    public Set<JobAction> getSuccessActions() {
        return null;
    }
}
