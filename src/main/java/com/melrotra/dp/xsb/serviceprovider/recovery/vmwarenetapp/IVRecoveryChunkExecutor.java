package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Java config implementation that provides the steps needed to mount the LUNs, create the vApp, and create the VMs.
 */
@Component("IVrecoveryChunkExecutor")
@Scope("prototype")
public class IVRecoveryChunkExecutor extends VMwareNetAppStepChunkExecutor {
   
    /**
     * Used to build task names in the log locale for the follow-up task.
     */
    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Recovery mode is checked before clone mode. A context reporting neither falls through to the
     * test state.
     */
    @Override
    public String getPostScriptState() {
        VMwareNetAppJobContext rjc = getRecoveryJobContext();
        if (rjc.isRecoveryMode()) {
            return "IV_PRODUCTION";
        } else if (rjc.isCloneMode()) {
            return "IV_CLONE";
        } else {
            return "IV_TEST";
        }
    }

    @Override
    public List<String> addSteps()
    {
        // Steps run in list order. Data is loaded, then storage is cloned, mounted and mapped.
        // Next the vApp and VM are created and powered on, and the network scripts run before and
        // after the IP config is applied.
        List<String> steps = new ArrayList<String>();

        // steps common to both restart and iv
        steps.add("waitForSessionStep");
        steps.add("loadCatalogDataStep");
        steps.add("loadNetAppDataStep");
        steps.add("loadVMwareDataStep");

        // steps to build up the storage and create VM in vCenter
        steps.add("restoreOffloadedSnapshotStep");
        steps.add("createSnapshotCloneStep");
        steps.add("mountNfsVolumeStep");
        steps.add("mountNfsDatastoreStep");
        steps.add("mapLunStep");
        steps.add("locateLunStep");
        steps.add("mountVmfsDatastoreStep");
        steps.add("createVappStep");
        steps.add("createVmStep");

        // steps to start the new VM and run the scripts
        steps.add("setVappStartOrderStep");
        steps.add("powerOnVappStep");
        steps.add("powerOnVmStep");
        steps.add("runPreNetworkScriptStep");
        steps.add("applyIPConfigStep");
        steps.add("runPostNetworkScriptStep");
        return steps;
    }

    @Override
    public List<String> addCleanupSteps()
    {
        // The end-IV steps serve as cleanup only when auto cleanup is set. Otherwise null is
        // returned and no cleanup steps run.
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();

        // steps for auto cleanup
        if (vnajc.isAutoCleanup()) {
            return IVEndChunkExecutor._addSteps();
        }

        return null;
    }

    /**
     * @return the LogMessages for the JobResult to log before the job is executed.
     */
    @Override
    public LogMessages getJobResultBeforeExecution()
    {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_START;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_START;
        }
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution fails.
     */
    @Override
    public LogMessages getJobResultAfterFailedExecution()
    {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTFAILED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED;
        }
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution succeeds.
     */
    @Override
    public LogMessages getJobResultAfterSuccessExecution()
    {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTED;
        }
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution is stopped by user intervention.
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution()
    {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTSTOPPED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTSTOPPED;
        }
    }

    /**
     * @return the LogMessages for the JobResult to log before cleanup.
     */
    @Override
    public LogMessages getJobResultBeforeCleanup() {
        // These messages are the autoclean variants of "start failed", picked by test mode like
        // the other messages.
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTFAILED_AUTOCLEAN;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEAN;
        }
    }

    /**
     * @return the LogMessages for the JobResult to log after cleanup.
     */
    @Override
    public LogMessages getJobResultAfterCleanup() {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTFAILED_AUTOCLEANED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEANED;
        }
    }

    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    /**
     * The follow-up task depends on the mode. Recovery leads to the rrp task, clone to the clone
     * task, and test mode to none. A delayed cluster rescan takes priority over all three. Null
     * means no follow-up task.
     */
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {

        String taskName = null;
        String taskType = null;

        if (getRecoveryJobContext().isRecoveryMode()) {
            taskName = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_IV_RECOVER_RRP);
            taskType = "IV_RRP_TASK";
        } else if (getRecoveryJobContext().isCloneMode()) {
            taskName = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_IV_CLONE);
            taskType = "IV_CLONE_TASK";
        }

        // if we need to delay the rescan of the cluster then we need to establish the next job action
        if (getRecoveryJobContext().isDelayedClusterRescanNeeded()) {
            // In test mode both values stay null, so nothing is stored as the next task, but the
            // rescan is still scheduled.
            if (taskName != null && taskType != null) {
                // store the information about next job action in the job CONTEXT
                (getRecoveryJobContext()).setNextTask(taskName, taskType);
            }
            // jp is reused as the rescan task. The rrp or clone task waits in the context until
            // after the rescan.
            jp.setTaskType(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
            jp.setTaskExecutorType("RECOVERY_VMWARE_CLUSTER_RESCAN_TASK");
            return jp;
        }

        if (taskName != null && taskType != null) {
            // store the information about next job action
            jp.setTaskType(taskName);
            jp.setTaskExecutorType(taskType);
            return jp;
        }

        // Only reached in test mode without a delayed rescan.
        return null;
    }

    @Override
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {

        // With auto cleanup no actions are offered and null is returned. Otherwise a set is always
        // returned, empty for NO_SOURCES.
        if (!getRecoveryJobContext().isAutoCleanup()) {
            Set<JobAction> jobActions = new HashSet<JobAction>();

            switch (reason) {
            case NO_SOURCES:
                // if there are no sources - there can be no other actions - no retries etc
                break;
            default:
              jobActions.add(VMwareNetAppJobAction.startIV(getRecoveryJobContext()));
              jobActions.add(VMwareNetAppJobAction.cancelIV(getRecoveryJobContext()));
            }

            return jobActions;
        }

        return null;
    }

    @Override
    public Set<JobAction> getSuccessActions() {
        // LinkedHashSet keeps the offered actions in the order end IV, rrp, clone.
        Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
        jobActions.add(VMwareNetAppJobAction.endIV(getRecoveryJobContext()));
        // add rrp action
        jobActions.add(VMwareNetAppJobAction.rrp(getRecoveryJobContext()));
        // add clone action
        jobActions.add(VMwareNetAppJobAction.cloneAction(getRecoveryJobContext()));
        return jobActions;
    }
}
