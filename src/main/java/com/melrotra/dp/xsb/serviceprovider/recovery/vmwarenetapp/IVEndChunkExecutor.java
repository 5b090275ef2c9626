/*
 * Tears down an instant-VM session using seven steps shared through the static _addSteps. When the
 * job is resuming, a cleanup scheduling step and three load steps come first. addSteps marks the
 * job context as ending before it builds the list. Result messages pick test or recover variants
 * from test mode. On failure an endIV action is offered unless the reason is NO_SOURCES.
 * IVCancelChunkExecutor extends this class, and IVCloneChunkExecutor appends _addSteps to its own
 * plan.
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

@Component("IVendChunkExecutor")
@Scope(value = "prototype")
public class IVEndChunkExecutor extends VMwareNetAppStepChunkExecutor {

    /**
     * Each call returns a new list, so callers can append to it. The order runs from deleting the
     * VM and vApp, through unmounting and target removal, to destroying and dismounting the clone
     * and a final rescan.
     */
    public static List<String> _addSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("deleteVmStep");
        steps.add("deleteVappStep");
        steps.add("unmountDatastoreStep");
        steps.add("removeStatictTargetStep");
        steps.add("destroySnapshotCloneStep");
        steps.add("dismountSnapshotCloneStep");
        steps.add("rescanLunStep");
        return steps;
    }
    
    public IVEndChunkExecutor() {
        super();
    }
    
    public String getPostScriptState() {
        return "IV_TEST_END";
    }

    /**
     * setEnding(true) runs on every call, before the list is built, so the flag is set even when
     * not resuming. A resumed run yields eleven steps and a fresh run seven.
     */
    public List<String> addSteps() {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();
        vnajc.setEnding(true);
        List<String> steps = new ArrayList<String>();
        // autoScheduleCleanupStep is placed ahead of the load steps, and only on resume.
        if (vnajc.isResuming()){
            steps.add("autoScheduleCleanupStep");
            steps.add("loadCatalogDataStep");
            steps.add("loadNetAppDataStep");
            steps.add("loadVMwareDataStep");
        }
        steps.addAll(_addSteps());
        return steps;        
    }
    
    public List<String> addCleanupSteps() {
        return null;        
    }

    /**
     * Each message getter here checks test mode the same way, returning a TEST constant in test
     * mode and a RECOVER constant otherwise.
     */
    public LogMessages getJobResultBeforeExecution() {
        if(getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_END;
        }else{
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_END;
        }
    }
    
    public LogMessages getJobResultAfterFailedExecution() {
        
        if(getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_ENDFAILED;
        }else{
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_ENDFAILED;
        }
    }
    
    public LogMessages getJobResultAfterSuccessExecution() {
        if(getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_ENDED;
        }else{
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_ENDED;
        }
    }
    
    public LogMessages getJobResultAfterStoppedExecution() {
        if(getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_ENDSTOPPED;
        }else{
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_ENDSTOPPED;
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
     * NO_SOURCES yields an empty set. Any other reason yields one endIV action built from the
     * current context.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = new HashSet<JobAction>();
        if(reason != RecoveryJobException.Reason.NO_SOURCES) {
           jobActions.add(VMwareNetAppJobAction
                   .endIV(getRecoveryJobContext()));
        }
        return jobActions;
    }
    
    //ignored
    public Set<JobAction> getSuccessActions() {
        return null;
    }
}
