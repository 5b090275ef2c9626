/*
 * Plans the chunk that starts an instant-access recovery: a wait step, then load steps, proxy
 * steps and post-proxy steps. These groups are exposed as static lists that callers can combine,
 * and this class borrows IAEndChunkExecutor.getRunSteps for auto-cleanup. Flags in the job context
 * drive every choice: make-permanent, revert, auto-cleanup, delayed cluster rescan and
 * make-permanent-user. On success, getSuccessTask may chain a follow-up task and getSuccessActions
 * offers next actions. On failure, actions are offered only when auto-cleanup is off.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("IArecoveryChunkExecutor")
@Scope(value = "prototype")
public class IARecoveryChunkExecutor extends VMwareNetAppStepChunkExecutor {
    private static final Logger logger = LoggerFactory
            .getLogger(IARecoveryChunkExecutor.class);
    
    public IARecoveryChunkExecutor() {
        super();
    }

    @Autowired
    private EnumMessageSource messageSource;
    
    /**
     * Make-permanent takes priority over revert, so with both flags set the state is IA_PERMANENT.
     * With neither flag set the state is plain IA.
     */
    public String getPostScriptState() {
        VMwareNetAppJobContext rjc = getRecoveryJobContext();

        if(rjc.isMakePermanentEnabled()) {
          return "IA_PERMANENT";
        }else if(rjc.isRevertOptEnabled()){
          return "IA_REVERTVOL";
        }else{
          return "IA";  
        }
    }

    /**
     * Each static getter builds a new ArrayList, so a caller can append to the result without
     * changing what later calls return.
     */
    public static List<String> getLoadSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("loadCatalogDataStep");
        steps.add("loadNetAppDataStep");
        steps.add("loadVMwareDataStep");
        return steps;        
    }
    
    public static List<String> getProxyRunSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_VMWARE_CreateTempSnapshotStep");
        steps.add("restoreOffloadedSnapshotStep");
        steps.add("createSnapshotCloneStep");
        steps.add("mountNfsVolumeStep");
        steps.add("mountNfsDatastoreStep");
        steps.add("RECOVERY_VMWARE_MapLunProxyStep");
        steps.add("RECOVERY_VMWARE_LocateLunProxyStep");
        steps.add("RECOVERY_VMWARE_MountVmdkProxyStep"); 
        return steps;
    }
    
    public static List<String> getProxyCleanupSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_VMWARE_UnmountVmdkStep"); 
        steps.add("RECOVERY_VMWARE_DismountSnapshotCloneProxyStep"); 
        steps.add("RECOVERY_VMWARE_RescanLunProxyStep"); 
        return steps;
    }
    
    public static List<String> getPostProxyRunSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("mapLunStep");             
        steps.add("locateLunStep");             
        steps.add("mountVmfsDatastoreStep");             
        steps.add("mountVmdkStep");
        return steps;        
    }
    
    /**
     * The eight proxy steps come first, then the four post-proxy steps, for twelve names in all.
     */
    public static List<String> getRunSteps() {
        List<String> steps = new ArrayList<String>();
        steps.addAll(getProxyRunSteps());
        steps.addAll(getPostProxyRunSteps());
        return steps;        
    }
    
    
    /**
     * The three load steps are followed by the twelve run steps, giving fifteen names.
     */
    public static List<String> getSteps() {
        List<String> steps = new ArrayList<String>();
        steps.addAll(getLoadSteps());
        steps.addAll(getRunSteps());
        return steps;        
    }

    /**
     * waitForSessionStep always leads, giving sixteen steps. Unlike the other chunks in this
     * package, the load steps are included even when the job is not resuming.
     */
    public List<String> addSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("waitForSessionStep");
        steps.addAll(getSteps());
        return steps;               
    }
    
    /**
     * With auto-cleanup on, the cleanup plan is IAEndChunkExecutor's run steps. Otherwise it
     * returns null, meaning no cleanup steps.
     */
    public List<String> addCleanupSteps() {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();
        if(vnajc.isAutoCleanup())
          return IAEndChunkExecutor.getRunSteps();
        else
          return null;               
    }
    
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_START;
    }
    
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED;
    }
    
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTED;
    }
    
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTSTOPPED;
    }

    public LogMessages getJobResultBeforeCleanup() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEAN;
    }
    
    public LogMessages getJobResultAfterCleanup() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEANED;
    }
    
    //ignored
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason){
       return null;      
    }
    
    /**
     * Four cases. Make-permanent on, rescan off: jp becomes IA_IR_TASK with a localized name. Both
     * on: the IA_IR task is stored through setNextTask and jp becomes the cluster rescan task.
     * Make-permanent off, rescan on: jp becomes the rescan task and no next task is stored. Both
     * off: the method returns null. The jp argument is modified in place and returned.
     */
    public JobTaskParameters getSuccessTask(JobTaskParameters jp){
        String taskName = null; 
        String taskType = null;
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();
        //setup "next"
        if(vnajc.isMakePermanentEnabled()) {
            taskName = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_TASK_NAME_IA_IR);
            taskType = "IA_IR_TASK";
        }
        
        // The rescan check runs after taskName is set. That order lets the make-permanent task be
        // saved as the next task behind the rescan.
        if(vnajc.isDelayedClusterRescanNeeded()) {
           if(taskName != null && taskType != null) {
               vnajc.setNextTask(taskName, taskType);
           }
          
           // The localized rescan name goes into the task type field, while the executor type gets
           // the fixed rescan identifier.
           jp.setTaskType(messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
           
           jp.setTaskExecutorType("RECOVERY_VMWARE_CLUSTER_RESCAN_TASK"); 
           return jp;
         }
        
        if(taskName != null && taskType != null) {
            jp.setTaskType(taskName);
            jp.setTaskExecutorType(taskType); 
            return jp;
        }
        return null;             
    }
    
    /**
     * With auto-cleanup on, null is returned and no manual actions are offered. Otherwise
     * NO_SOURCES gives an empty set, and any other reason gives startIA plus cancelIA.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();
        if(vnajc.isAutoCleanup()) {
            return null;
        }else{
           Set<JobAction> jobActions = new HashSet<JobAction>();
           if(reason != RecoveryJobException.Reason.NO_SOURCES) {
            jobActions.add(VMwareNetAppJobAction
                    .startIA(getRecoveryJobContext()));
            jobActions.add(VMwareNetAppJobAction
                    .cancelIA(getRecoveryJobContext()));
           }
           return jobActions;            
        }

    }
    
    //add IRIA action
    public Set<JobAction> getSuccessActions() {
        Set<JobAction> jobActions = new HashSet<JobAction>();
        // The storage context is looked up once from the job session context, and both
        // split-support checks below use it.
        StorageContext sc = StorageContext
                .get(getJobsessionContext());        
        if(getRecoveryJobContext().isMakePermanentUser()) {
            if( getRecoveryJobContext().isVolumeSplitSupportedAnyTime(sc) ) {
                jobActions.add(VMwareNetAppJobAction
                        .IRIA(getRecoveryJobContext())); 
            }else{ 
                LogUtil.jobLogWarn(
                           logger,
                           messageSource.getMessage(
                                   XSBEnv.getLogLocale(),
                                   LogMessages.NO_MAKE_PERMANENT_ACTION));
            }
            jobActions.add(VMwareNetAppJobAction
                    .endIA(getRecoveryJobContext()));
        }else if(getRecoveryJobContext().isMakePermanentEnabled()) {
           if(!getRecoveryJobContext().isVolumeSplitSupported(sc)) {
            jobActions.add(VMwareNetAppJobAction
                    .endIA(getRecoveryJobContext()));
           }
        }else{
            jobActions.add(VMwareNetAppJobAction
                    .endIA(getRecoveryJobContext()));
        }
        return jobActions;
    }
}
