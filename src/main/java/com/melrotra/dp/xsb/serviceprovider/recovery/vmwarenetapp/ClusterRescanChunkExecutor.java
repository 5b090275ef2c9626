/*
 * A Spring chunk executor with prototype scope, so each lookup gets a new instance, for the
 * cluster rescan phase. It lists two steps: locating the LUN on the cluster, then mounting the
 * VMFS datastore. All result text comes from the shared VMwareNetAppJobContext. The
 * before-execution text is a localized "started" message wrapping the context's after-result, and
 * every after-execution text is that after-result unchanged. Success and failure follow the same
 * route to the next task and actions.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_VMWARE_ClusterRescanChunkExecutor")
@Scope("prototype")
public class ClusterRescanChunkExecutor extends VMwareNetAppStepChunkExecutor {

    public String getPostScriptState() {
        return getRecoveryJobContext().getPostScriptState();
    }

    /**
     * Step identifiers, returned in the order listed.
     */
    public List<String> addSteps()
    {
        final List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_VMWARE_LocateLunClusterStep");
        steps.add("RECOVERY_VMWARE_MountVmfsDatastoreClusterStep");
        return steps;
    }

    /**
     * Returns null, not an empty list.
     */
    public List<String> addCleanupSteps()
    {
        return null;
    }
 
    @Override
    public String getJobResultBeforeExecutionStr()
    {
        final VMwareNetAppJobContext vnajc = getRecoveryJobContext();
        final String afterResult = vnajc.getAfterResult();
        // Localized with the log locale from XSBEnv; the after-result is the message's only
        // argument.
        return vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_RESULT_CLUSTER_RESCAN_STARTED, new Object[]{afterResult});
    }

    @Override
    public String getJobResultAfterFailedExecutionStr()
    {
        return getRecoveryJobContext().getAfterResult();
    }

    @Override
    public String getJobResultAfterSuccessExecutionStr()
    {
        return getRecoveryJobContext().getAfterResult();
    }

    @Override
    public String getJobResultAfterStoppedExecutionStr()
    {
        return getRecoveryJobContext().getAfterResult();
    }

    /**
     * The LogMessages hooks all return null, while the matching String overrides above return the
     * text.
     */
    @Override
    public LogMessages getJobResultBeforeExecution() {
        return null;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return null;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return null;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }

    /**
     * Returns jp when the context's getNextTask(jp) reports true, otherwise null. This is the same
     * path as getSuccessTask, and reason is not used.
     */
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        final VMwareNetAppJobContext ecjc = getRecoveryJobContext();
        if (ecjc.getNextTask(jp)) {
            return jp;
        }
        return null;
    }

    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        final VMwareNetAppJobContext ecjc = getRecoveryJobContext();
        if (ecjc.getNextTask(jp)) {
            return jp;
        }
        return null;
    }

    /**
     * Gives the context's action set, whatever the reason; success returns the same set.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        final VMwareNetAppJobContext ecjc = getRecoveryJobContext();
        return ecjc.getJobActions();
    }

    public Set<JobAction> getSuccessActions() {
        final VMwareNetAppJobContext ecjc = getRecoveryJobContext();
        return ecjc.getJobActions();
    }
}
