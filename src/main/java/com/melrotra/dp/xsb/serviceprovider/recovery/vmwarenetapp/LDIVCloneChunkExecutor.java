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

/**
 * Java config implementation that provides only the steps needed to clone the VMs.
 */
@Component("RECOVERY_VMWARE_LDIVcloneChunkExecutor")
@Scope("prototype")
public class LDIVCloneChunkExecutor extends VMwareNetAppStepChunkExecutor {

    public LDIVCloneChunkExecutor() {}

    @Override
    public String getPostScriptState() {
        return "IV_CLONE";
    }

    @Override
    public List<String> addSteps()
    {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();

        List<String> steps = new ArrayList<String>();

        // do steps to clone Vms
        vnajc.setMoveToClone(true);

        // When resuming, the load steps restore context data before the vmotion and clone steps
        // need it.
        if(vnajc.isResuming()) {
          steps.add("loadCatalogDataStep");
          steps.add("loadNetAppDataStep");
          steps.add("loadVMwareDataStep");
        }
        // vmotion runs before the move to clone. The network scripts bracket the IP config, and
        // the shared end-IV steps close the list.
        steps.add("vmotionVmStep");
        steps.add("moveToCloneStep");
        steps.add("runPreNetworkScriptStep");
        steps.add("applyIPConfigStep");
        steps.add("runPostNetworkScriptStep");

        steps.addAll(IVEndChunkExecutor._addSteps());

        return steps;
    }

    @Override
    public List<String> addCleanupSteps()
    {
        return null;
    }

    /**
     * @return the LogMessages for the JobResult to log before the job is executed.
     */
    @Override
    public LogMessages getJobResultBeforeExecution()
    {
        // The messages are fixed and do not depend on test or recovery mode.
        return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_STARTED;
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution fails.
     */
    @Override
    public LogMessages getJobResultAfterFailedExecution()
    {
        return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_FAILED;
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution succeeds.
     */
    @Override
    public LogMessages getJobResultAfterSuccessExecution()
    {
        return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_ENDED;
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution is stopped by user intervention.
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution()
    {
        return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_STOPPED;
    }

    /**
     * @return the LogMessages for the JobResult to log before cleanup, or null if none.
     */
    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }

    /**
     * @return the LogMessages for the JobResult to log after cleanup, or null if none.
     */
    @Override
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }

    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    /**
     * Only CANNOT_OVERWRITE and RRP_FAILED offer actions: end the IV or retry the LD clone. Any
     * other reason returns null.
     */
    @Override
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = null;

        switch (reason) {
        case CANNOT_OVERWRITE:
        case RRP_FAILED:
            jobActions = new HashSet<JobAction>();
            jobActions.add(VMwareNetAppJobAction.endIV(getRecoveryJobContext()));
            jobActions.add(VMwareNetAppJobAction.ldCloneAction(getRecoveryJobContext()));
            break;
        default:
        }

        return jobActions;
    }

    @Override
    public Set<JobAction> getSuccessActions() {
        return null;
    }
}
