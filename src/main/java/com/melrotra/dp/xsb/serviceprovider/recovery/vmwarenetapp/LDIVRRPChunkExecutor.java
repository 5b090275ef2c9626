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
 * Java config implementation that provides only the steps needed to rrp the VMs.
 */
@Component("RECOVERY_VMWARE_LDVrrpChunkExecutor")
@Scope("prototype")
public class LDIVRRPChunkExecutor extends VMwareNetAppStepChunkExecutor {

    public LDIVRRPChunkExecutor() {}

    @Override
    public String getPostScriptState() {
        return "IV_PRODUCTION";
    }

    @Override
    public List<String> addSteps()
    {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();

        List<String> steps = new ArrayList<String>();

        // moveToProduction is set every time, and the mode is left unchanged here, unlike the IV
        // rrp executor, which does this only for test mode.
        vnajc.setMoveToProduction(true);

        // When resuming, the load steps restore context data before any later step reads it.
        if(vnajc.isResuming()) {
          steps.add("loadCatalogDataStep");
          steps.add("loadNetAppDataStep");
          steps.add("loadVMwareDataStep");
        }

        // vmotion runs before the production move. The network scripts bracket the IP config, and
        // the shared end-IV steps close the list.
        steps.add("vmotionVmStep");
        steps.add("moveToProductionStep");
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
        return LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_STARTED;
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution fails.
     */
    @Override
    public LogMessages getJobResultAfterFailedExecution()
    {
        return LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_FAILED;
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution succeeds.
     */
    @Override
    public LogMessages getJobResultAfterSuccessExecution()
    {
        return LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_ENDED;
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution is stopped by user intervention.
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution()
    {
        return LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_STOPPED;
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
     * Only CANNOT_OVERWRITE and RRP_FAILED offer actions: end the IV or retry with the LD rrp
     * action. Any other reason returns null, not an empty set.
     */
    @Override
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = null;

        switch (reason) {
        case CANNOT_OVERWRITE:
        case RRP_FAILED:
            jobActions = new HashSet<JobAction>();
            jobActions.add(VMwareNetAppJobAction.endIV(getRecoveryJobContext()));
            jobActions.add(VMwareNetAppJobAction.ldRrp(getRecoveryJobContext()));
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
