/*
 * Runs a one-shot maintenance pass for the NetApp recovery service: it resumes pending job
 * sessions, waits for them to finish, purges deleted policies, and turns the counts into a task
 * status. beforeExecution binds the task context and run-as user, which process and afterExecution
 * both need, so it must be called first. next hands out a single placeholder item until process
 * has run. process does all the work and records the deleted and purged counts and a failure flag
 * in fields. afterExecution reads the stop and cancel flags of the task context together with
 * those fields to pick the final status.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ResumePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the per-run fields below start fresh for
 * every task.
 */
@Component(value = "RECOVERY_NETAPP_recoveryMaintenanceChunkExecutor")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MaintenanceChunkExecutor implements ChunkExecutor {

    private final static Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private PolicyUtils policyUtils;

    private NetAppTaskContext tc;
    private UserContext userId;
    /**
     * Set by process and read by next, so only one item is handed out.
     */
    private boolean isProcessed = false;
    /**
     * Set when process catches any error other than a stop; afterExecution then reports FAILED.
     */
    private boolean isException = false;
    /**
     * Both counts are compared in afterExecution; they stay 0 if process fails before filling
     * them.
     */
    int deletedPolicySize = 0;
    int purgedPolicySize = 0;

    /**
     * Thrown only by checkIfStopping to leave process early; process catches it and logs a
     * warning.
     */
    public static class StopException extends Exception {
        private final static long serialVersionUID = 1L;
    }

    @Override
    public void beforeExecution(TaskContext context) {

        // tc must be set here before process or afterExecution run, because both dereference it.
        tc = NetAppTaskContext.getContext(context);
        tc.resetStatus();
        userId = context.getJobsessionContext().getRunAsUserContext();

    }

    @Override
    public Object next() {

        // Returns a dummy object until process sets isProcessed, then null to end the item loop.
        if (!isProcessed) {
            return new Object();
        } else {
            return null;
        }

    }

    @Override
    public Object process(Object item) {

        // Set before the work starts, so the loop ends even if the work below fails.
        isProcessed = true;
        String serviceId = "com.melrotra.dp.xsb.serviceprovider.recovery.netapp";

        try {

            Set<String> resumeActions = new HashSet<>();
            resumeActions.add("end_ia_vol");
            resumeActions.add("cancel_ia_vol");
            resumeActions.add("cancel_rv");
            resumeActions.add("cancel_rf");

            ResumePolicyHelper rph = policyUtils.getResumePolicyHelper(serviceId, resumeActions, userId);

            // The stop check comes before the slow session queries, so a stop request made before
            // this point skips them.
            checkIfStopping();

            List<String> pendingJobSessionNames = rph.findPendingJobSessions();

            List<String> deletedPolicyNames = rph.getDeletedPolicyNames();
            // The deleted-policy count is taken before resuming and purging, giving afterExecution
            // the number of policies expected to be purged.
            deletedPolicySize = deletedPolicyNames.size();
            LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FOUND_DELETED_POLICIES,
                    deletedPolicySize, deletedPolicyNames, serviceId));

            // Resuming and waiting happen only when sessions are pending; otherwise the code goes
            // straight to the purge.
            if (!pendingJobSessionNames.isEmpty()) {

                checkIfStopping();

                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FOUND_PENDING_SESSIONS,
                        pendingJobSessionNames.size(), serviceId));
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESUMING_SESSIONS, serviceId));

                rph.resumeJobPendingSessions();

                List<String> resumedPolicyNames = rph.getResumedPolicyNames();

                if (!resumedPolicyNames.isEmpty()) {
                    LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESUMED_SESSIONS,
                            resumedPolicyNames.size(), resumedPolicyNames, serviceId));
                }

                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_SESSIONS, serviceId));

                // Polls until the helper reports that all sessions are done, checking for a stop
                // between polls so a stop or cancel can end this otherwise open-ended loop.
                while (true) {
                    if (rph.waitForJobSessionsToComplete()) {
                        break;
                    }
                    checkIfStopping();
                }

            }

            // The purge runs only after the pending sessions finish or when none were found.
            List<String> purgedPolicyNames = rph.purgePolicies();
            purgedPolicySize = purgedPolicyNames.size();
            LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PURGED_DELETED_POLICIES,
                    purgedPolicySize, purgedPolicyNames, serviceId));

        } catch (StopException e) {

            // A stop is only logged; isException stays false and afterExecution reports STOPPED or
            // CANCELLED from the context flags.
            LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MAINTENANCE_TASK_STOPPING, serviceId));

        } catch (Exception e) {

            isException = true;
        }

        return null;

    }

    private void checkIfStopping() throws StopException {
        if (tc.isStopping() || tc.isCancelling()) {
            throw new StopException();
        }
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        return null;
    }

    /**
     * Checks run in priority order: stop, cancel, error, then counts. For example, 3 deleted and 0
     * purged gives FAILED, 3 and 2 gives PARTIAL, and 3 and 3, or 0 deleted, gives COMPLETED.
     */
    @Override
    public void afterExecution(XSBStatus status) {

        if (tc.isStopping()) {

            tc.setStatus(XSBStatus.STOPPED);

        } else if (tc.isCancelling()) {

            tc.setStatus(XSBStatus.CANCELLED);

        } else if (isException) {

            tc.setStatus(XSBStatus.FAILED);

        } else if (deletedPolicySize > 0 && purgedPolicySize == 0) {

            tc.setStatus(XSBStatus.FAILED);

        } else if (deletedPolicySize > 0 && purgedPolicySize < deletedPolicySize) {

            tc.setStatus(XSBStatus.PARTIAL);

        } else {

            tc.setStatus(XSBStatus.COMPLETED);
        }

        // Set task result to empty string (clear any old result)
        tc.setResult("");

    }

}
