/*
 * Builds the step list that makes an IA volume permanent by splitting its clone volume, and
 * reports it with the IR result messages. A resumed job first reloads catalog and NetApp data, and
 * the post-script state is fixed at "IA_PERMANENT". There are no cleanup steps, failed or success
 * tasks, or success actions. After a failed run, the cancel and IR actions are offered.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This chunk executor exists to represent executing the steps loaded during an {@link IAVolRecoveryChunkExecutor}.<br>
 * <br>
 */
@Component("IAvolIRChunkExecutor")
@Scope("prototype")
public class IAVolIRChunkExecutor extends StepChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(IAVolIRChunkExecutor.class);

    @Autowired
    private EnumMessageSource messageSource;

    @Override
    public String getPostScriptState() {
        // Matches the state IAVolRecoveryChunkExecutor reports when make-permanent is enabled.
        return "IA_PERMANENT";
    }

    @Override
    public List<String> addSteps(NetAppJobContext vnajc) {
        LogUtil.jobLog(logger, "Instant recovery (IR) of IA volume steps");

        List<String> steps = new ArrayList<String>();

        // Only a resumed job reloads catalog and NetApp data before the split, and unlike
        // IAVolEndChunkExecutor no sessionOverwriteStep is added.
        if (vnajc.isResuming()) {
            steps.add("loadCatalogDataStep");
            steps.add("loadNetAppDataStep");
        }

        // The step name must be spelled exactly as the split step is registered, mixed case
        // included; IAVolRecoveryChunkExecutor uses the same string.
        steps.add("splitCLoneVolumeStep");

        return steps;
    }

    @Override
    public List<String> addCleanupSteps(NetAppJobContext vnajc) {
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_FAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_COMPLETE;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_STOPPED;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }

    @Override
    public JobTaskParameters getFailedTask(JobTaskParameters jp) {
        return null;
    }

    @Override
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    @Override
    public Set<JobAction> getFailedActions() {

        // A failed IR leaves two choices: cancel the IA volume or retry the IR; a new set is built
        // on each call.
        Set<JobAction> jobActions = null;

        jobActions = new HashSet<JobAction>();
        jobActions.add(NetAppJobAction.cancelIAVol());
        jobActions.add(NetAppJobAction.IRIAVol());

        return jobActions;
    }

    @Override
    public Set<JobAction> getSuccessActions() {

        // Returns null rather than an empty set, unlike IAVolRecoveryChunkExecutor, which always
        // returns a set.
        return null;
    }
}
