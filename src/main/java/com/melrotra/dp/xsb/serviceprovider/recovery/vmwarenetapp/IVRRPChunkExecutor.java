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
@Component("IVrrpChunkExecutor")
@Scope("prototype")
public class IVRRPChunkExecutor extends VMwareNetAppStepChunkExecutor {

    public IVRRPChunkExecutor() {}

    @Override
    public String getPostScriptState() {
        return "IV_PRODUCTION";
    }

    @Override
    public List<String> addSteps()
    {
        VMwareNetAppJobContext vnajc = getRecoveryJobContext();

        // A test-mode context is switched to recovery mode and flagged for a production move. This
        // guarantees the two move-to-production steps below are added for it. It also changes
        // which log messages the getJobResult methods return afterwards.
        if(vnajc.isTestMode()) {
           vnajc.setMode(VMwareNetAppJobContext.Mode.RECOVERY);
           vnajc.setMoveToProduction(true);
        }

        List<String> steps = new ArrayList<String>();

        // The load steps go first when resuming, so catalog, NetApp and VMware data are back in
        // the context before any step that uses them.
        if(vnajc.isResuming()){
          steps.add("loadCatalogDataStep");
          steps.add("loadNetAppDataStep");
          steps.add("loadVMwareDataStep");
        }

        if(vnajc.isMoveToProduction()) {
            steps.add("moveToProductionStep");
            steps.add("applyIPConfigStep");
        }

        // vmotion always runs, whether or not there is a production move. The shared end-IV steps
        // always close the list.
        steps.add("vmotionVmStep");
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
        // This reads the moveToProduction flag, which addSteps sets for a test-mode context. The
        // message chosen therefore depends on whether addSteps has already run on this instance.
        if (getRecoveryJobContext().isMoveToProduction()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_RRP_STARTED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_STARTED;
        }

    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution fails.
     */
    @Override
    public LogMessages getJobResultAfterFailedExecution()
    {
        if (getRecoveryJobContext().isMoveToProduction()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_RRP_FAILED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_FAILED;
        }

    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution succeeds.
     */
    @Override
    public LogMessages getJobResultAfterSuccessExecution()
    {
        // Success reports the recover variant even when the other messages report the test
        // variant.
        return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_ENDED;
    }

    /**
     * @return the LogMessages for the JobResult to log after the job execution is stopped by user intervention.
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution()
    {
        if (getRecoveryJobContext().isMoveToProduction()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_RRP_STOPPED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_STOPPED;
        }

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
     * Follow-up actions are offered only for CANNOT_OVERWRITE and RRP_FAILED: end the IV or retry
     * the rrp. Any other reason returns null, not an empty set.
     */
    @Override
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = null;

        switch (reason) {
        case CANNOT_OVERWRITE:
        case RRP_FAILED:
            jobActions = new HashSet<JobAction>();
            jobActions.add(VMwareNetAppJobAction.endIV(getRecoveryJobContext()));
            jobActions.add(VMwareNetAppJobAction.rrp(getRecoveryJobContext()));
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
