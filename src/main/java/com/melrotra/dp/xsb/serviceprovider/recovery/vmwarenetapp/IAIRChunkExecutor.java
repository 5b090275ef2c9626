/*
 * Builds the step plan and result messages for a chunk that runs the step named
 * splitCLoneVolumeStep after an instant-access session. The step list, post-script state and
 * message constants are returned to the base executor. When the job is resuming, reload steps come
 * first. No cleanup steps or cleanup messages are supplied. On failure it offers two follow-up
 * actions built from the current recovery job context.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("IAIRChunkExecutor")
@Scope(value = "prototype")
public class IAIRChunkExecutor extends VMwareNetAppStepChunkExecutor {
   
    public IAIRChunkExecutor() {
        super();
    }

    @Autowired
    private EnumMessageSource messageSource;
    
    public String getPostScriptState() {
        return "IA_PERMANENT";
    }

    /**
     * A fresh run yields the single step [splitCLoneVolumeStep]. A resumed run yields three steps:
     * catalog load, then NetApp load, then the split step.
     */
    public List<String> addSteps() {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext(); 
        List<String> steps = new ArrayList<String>();
        if (vnajc.isResuming()){
            steps.add("loadCatalogDataStep");
            steps.add("loadNetAppDataStep");            
        }          
        steps.add("splitCLoneVolumeStep");          
        return steps;
    }
    
    /**
     * Null, not an empty list, is how this chunk reports that it has no cleanup steps.
     */
    public List<String> addCleanupSteps() {
        return null;              
    }
    
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR;
    }
    
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_FAILED;
    }
    
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_COMPLETE;
    }
    
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_STOPPED;
    }

    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }
    
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }
    
    //ignored
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;      
    }
    
    //ignored
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;      
    }

   /**
    * Returns a new set with the cancelIA and IRIA actions, both built from the same job context.
    * The reason argument is not consulted, so every failure reason yields the same two actions.
    */
   public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = null;
        jobActions = new HashSet<JobAction>();
        jobActions.add(VMwareNetAppJobAction.cancelIA(getRecoveryJobContext()));
        jobActions.add(VMwareNetAppJobAction.IRIA(getRecoveryJobContext()));
        return jobActions;
    }
    
    //ignored
    public Set<JobAction> getSuccessActions() {
        return null;
    }
}
