/*
 * Cancels an instant-VM session by inheriting addSteps from IVEndChunkExecutor, so the ending flag
 * and the teardown step list come from the parent. It overrides the post-script state, the result
 * messages and the failure actions. Each message choice picks a test or recover variant from the
 * context's test mode. No stop or cleanup messages, tasks or success actions are supplied.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("IVcancelChunkExecutor")
@Scope(value = "prototype")
public class IVCancelChunkExecutor extends IVEndChunkExecutor{


    public IVCancelChunkExecutor() {
        super();
    }
    
    public String getPostScriptState() {
        return "IV_CANCEL";
    }
    
    public List<String> addCleanupSteps() {
        return null;        
    }

    /**
     * Test mode selects the TEST constant and any other mode the RECOVER one. The failed and
     * success getters below follow the same rule.
     */
    public LogMessages getJobResultBeforeExecution() {
        
        if(getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CANCEL;
        }else{
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCEL;
        }
        
    }
    
    public LogMessages getJobResultAfterFailedExecution() {
        
        if(getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CANCELFAILED;
        }else{
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELFAILED;
        }
    }
    
    public LogMessages getJobResultAfterSuccessExecution() {
        if(getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CANCELLED;
        }else{
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
        }
    }
    
    //ignored
    public LogMessages getJobResultAfterStoppedExecution() {
        return null;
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
     * NO_SOURCES yields an empty set. Any other reason yields a single cancelIV action built from
     * the current context.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = new HashSet<JobAction>();
        if(reason != RecoveryJobException.Reason.NO_SOURCES) {
         jobActions.add(VMwareNetAppJobAction
                 .cancelIV(getRecoveryJobContext()));
        }
        return jobActions;
    }
    
    //ignored
    public Set<JobAction> getSuccessActions() {
        return null;
    }
}
