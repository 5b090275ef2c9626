/*
 * Plans the chunk that moves an instant-VM session to a clone. The plan is an optional reload, an
 * optional moveToClone step, vmotionVmStep, and then the teardown steps from
 * IVEndChunkExecutor._addSteps. addSteps writes the mode and the moveToClone flag into the shared
 * job context, and the message getters read that flag. Which message variant is chosen therefore
 * depends on whether addSteps has already run. Failure actions are produced only for
 * CANNOT_OVERWRITE and RRP_FAILED.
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

@Component("IVcloneChunkExecutor")
@Scope(value = "prototype")
public class IVCloneChunkExecutor extends VMwareNetAppStepChunkExecutor {
    

    public IVCloneChunkExecutor() {
        super();
    }

    public String getPostScriptState() {
        return "IV_CLONE";
    }

    /**
     * A test-mode session that is not yet in clone mode is switched to CLONE mode and marked
     * moveToClone. These writes stay in the context and change what the getters below return.
     */
    public List<String> addSteps() {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();
        if(vnajc.isTestMode() && !vnajc.isCloneMode()){
          vnajc.setMode(VMwareNetAppJobContext.Mode.CLONE);
          vnajc.setMoveToClone(true); 
        }
        List<String> steps = new ArrayList<String>();
        if (vnajc.isResuming()){
            steps.add("loadCatalogDataStep");
            steps.add("loadNetAppDataStep");
            steps.add("loadVMwareDataStep");
        }          
      
        // Example for test mode, not yet in clone mode, fresh run: moveToCloneStep, vmotionVmStep,
        // then the seven teardown steps, nine in all. A resumed run adds three load steps at the
        // front.
        if(vnajc.isMoveToClone()) {
            steps.add("moveToCloneStep");
        }
     
        steps.add("vmotionVmStep");
        steps.addAll(IVEndChunkExecutor._addSteps());
        return steps;        
    }
    
    public List<String> addCleanupSteps() {
       //do nothing
       return null;  
    }

    public LogMessages getJobResultBeforeExecution() {
        if(getRecoveryJobContext().isMoveToClone()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CLONE_STARTED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_CLONE_STARTED;
        }
    }
    
    public LogMessages getJobResultAfterFailedExecution() {
        
        if(getRecoveryJobContext().isMoveToClone()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CLONE_FAILED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_CLONE_FAILED;
        }
        
    }
    
    /**
     * Success uses a single message whether or not moveToClone is set.
     */
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IV_CLONE_ENDED;
    }
    
    public LogMessages getJobResultAfterStoppedExecution() {
        
        if(getRecoveryJobContext().isMoveToClone()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CLONE_STOPPED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_CLONE_STOPPED;
        }
        
    }

    //ignored
    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }
    
    //ignored
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }
    
    //ignored
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason){
       return null;      
    }
    
    //ignored
    public JobTaskParameters getSuccessTask(JobTaskParameters jp){
        return null;             
    }

    /**
     * CANNOT_OVERWRITE and RRP_FAILED each yield endIV plus cloneAction. Every other reason
     * returns null rather than an empty set. A null reason throws NullPointerException from the
     * switch.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = null;

        switch(reason) {
        case CANNOT_OVERWRITE:
        case RRP_FAILED:
            jobActions = new HashSet<JobAction>();
            jobActions.add(VMwareNetAppJobAction
                    .endIV(getRecoveryJobContext()));
            jobActions.add(VMwareNetAppJobAction
                    .cloneAction(getRecoveryJobContext()));
            break;
        default:
           break; //do nothing  
        }
        
        return jobActions;
    }
    
    public Set<JobAction> getSuccessActions() {
        return null;
    }
}
