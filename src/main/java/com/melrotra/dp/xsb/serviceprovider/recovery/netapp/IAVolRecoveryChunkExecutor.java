/*
 * Builds the step list that starts instant access to a volume. It waits for the session, loads
 * catalog and NetApp data, creates a snapshot clone and mounts its share, and adds the clone split
 * when make-permanent is enabled. With auto-cleanup set, a failure is followed by the
 * destroy-clone step shared with IAVolEndChunkExecutor. The post-script state and the failed and
 * success actions are derived from the job context's make-permanent and auto-cleanup flags.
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

/**
 * This chunk executor loads steps that create a snapshot clone, mount the snapshot clone volume (over a CIFS share)
 * and other necessary steps.<br>
 */
@Component("IAvolRecoveryChunkExecutor")
@Scope("prototype")
public class IAVolRecoveryChunkExecutor extends StepChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(IAVolRecoveryChunkExecutor.class);
    
    @Autowired
    private EnumMessageSource messageSource;
    
    @Override
    public String getPostScriptState() {        
        // The state is read from the executor's job context on each call, so it follows the
        // context's current make-permanent setting.
        NetAppJobContext rjc = getNetAppJobContext();
        if (rjc.isMakePermanentEnabled()){
            return "IA_PERMANENT";
        }
        
        return "IA";
    }
    
    @Override
    public List<String> addSteps(NetAppJobContext najc) {
        LogUtil.jobLog(logger, "IA Volume steps");
        List<String> steps = new ArrayList<String>();
        
        // Unlike the other IA executors, these load steps are added whether or not the job is
        // resuming.
        steps.add("waitForSessionStep");        
        steps.add("loadCatalogDataStep");        
        steps.add("loadNetAppDataStep");        
        steps.add("createSnapshotCloneStep");        
        steps.add("mountVolumeShareStep");        

        // With make-permanent enabled, the split runs in this same job, which is why the
        // post-script state is then "IA_PERMANENT".
        if (najc.isMakePermanentEnabled())
            steps.add("splitCLoneVolumeStep");
        
        return steps;
    }

    @Override
    public List<String> addCleanupSteps(NetAppJobContext najc) {        
        // Reuses IAVolEndChunkExecutor.addSteps(), a fresh list with only
        // destroySnapshotCloneStep, so a failed start removes its clones; without auto-cleanup,
        // null means no cleanup steps.
        if (najc.isAutoCleanup())
            return IAVolEndChunkExecutor.addSteps();
        
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {    
        return LogMessages.INFO_SESSION_RESULT_IA_START;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {    
        return LogMessages.INFO_SESSION_RESULT_IA_STARTED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTSTOPPED;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {
        // These two messages bracket the auto-cleanup run and are only relevant when
        // addCleanupSteps returns steps.
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEAN;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {    
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEANED;
    }
    
    @Override
    public JobTaskParameters getFailedTask(JobTaskParameters jp) {
        //no specific actions to take in case of failure
        return null;
    }

    @Override
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        //no specific actions to take in case of success
        return null;
    }
    
    /**
     * With auto-cleanup, the clones are already being destroyed, so null is returned and no action
     * is offered; otherwise the user may retry the start or cancel.
     */
    @Override
    public Set<JobAction> getFailedActions() {
        
        //if cleanup is configured, no control over this task type is allowed.
        if (!getNetAppJobContext().isAutoCleanup()){
            
            Set<JobAction> jobActions = new HashSet<JobAction>();
            
            jobActions.add(NetAppJobAction.startIAVol());
            jobActions.add(NetAppJobAction.cancelIAVol());

            return jobActions;
        }
        
        return null;
    }

    @Override
    public Set<JobAction> getSuccessActions() {
    
        // The choice uses the make-permanent user and disabled flags, not isMakePermanentEnabled:
        // user gives {IR, end}, disabled gives {end}, and any other setting returns an empty set,
        // not null.
        Set<JobAction> jobActions = new HashSet<JobAction>();
        
        if (getNetAppJobContext().isMakePermanentUser()){
            
            jobActions.add(NetAppJobAction.IRIAVol());
            jobActions.add(NetAppJobAction.endIAVol());
        }
        else{
            if(getNetAppJobContext().isMakePermanentDisabled()){
                jobActions.add(NetAppJobAction.endIAVol());
            }
        }
        return jobActions;
    }
}
