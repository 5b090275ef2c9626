/*
 * Cleans up policies that are marked as deleted. getPolicies fetches the deleted policies of a
 * type and records the caller's user context. cleanup then, for one policy, resolves its original
 * name, job ids and session ids, and deletes catalog objects for those jobs across every provider
 * context and object type. Only when every delete succeeds without a cancel does it delete the job
 * sessions and purge the policy. State lives in instance fields shared across calls, so
 * getPolicies must run before cleanup, and cleanup calls on one instance must not overlap.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("maintenanceChunkHelper")
@Scope("bundle")
public class MaintenanceChunkHelperImpl implements MaintenanceChunkHelper {
    private static final Logger logger = LoggerFactory.getLogger(
            MaintenanceChunkHelperImpl.class);
    @Autowired
    private PolicyUtils policyUtils;
    /**
     * These fields are set by cleanup and init and then read by the private steps that follow.
     */
    private Policies.Policy policy;
    private UserContext userId;
    private String orgPolicyName;
    private Set<String> jobIdsForCleanup;
    private Set<String> sessionIdsToRemove;

    @Override
    public List<Policies.Policy> getPolicies(String policyType, String policyTypeName, UserContext userId) {
        // Kept for the later cleanup calls, which pass it to every policyUtils lookup and delete.
        this.userId = userId;
        List<Policies.Policy> policies = policyUtils.getDeletedPolicies(policyType, userId);
        // Logs with or without the type name, then returns a new empty list, so callers never get
        // null.
        if (policies == null || policies.size() == 0) {
            if (policyTypeName != null && !policyTypeName.isEmpty()) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.NO_POLICIES_TO_CLEANUP_WITH_TYPE2, policyTypeName);
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.NO_POLICIES_TO_CLEANUP);
            }
            return new ArrayList<>(0);
        }

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NUMBER_POLICIES_TO_CLEANUP,
                policyTypeName, policies.size());
        return policies;
    }

    @Override
    public void cleanup(Policies.Policy policy, List<MaintenanceProviderContext> catCtx,
            TaskContext taskContext) {
        this.policy = policy;
        // A cancel before any work returns without touching catalog data, sessions or the policy.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TASK_CLEANUP_STOP_REQUESTED,
                    orgPolicyName);
            return;
        }
        init();
        // Sessions and policy are removed only when every catalog delete succeeded. A failed or
        // cancelled delete leaves both in place.
        if (removeAllObjectsForJobs(catCtx, taskContext)) {
            cleanupJobSessions();
            purgePolicy();
        }
    }

    private void init() {
        // The original name is derived from the deleted-policy name and is used in every log line
        // that follows.
        orgPolicyName = PolicyUtilsImpl.getPolicyNameFromDeletedName(policy.getName());
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CLEANING_UP_POLICY,
                orgPolicyName);
        jobIdsForCleanup = policyUtils.getJobIds(policy.getId(), userId);
        sessionIdsToRemove = policyUtils.getJobSessionIds(
                policy.getId(), userId);
        logger.info("Job ids to cleanup:" + jobIdsForCleanup);
    }

    /**
     * Returns true when there is nothing to delete (null contexts or no job ids) or when every
     * delete succeeds. Returns false on a cancel or on any failed delete. A failed delete does not
     * stop the loop, so the remaining types are still tried.
     */
    private boolean removeAllObjectsForJobs(List<MaintenanceProviderContext> catCtx,
            TaskContext taskContext) {
        boolean allRemoved = true;
        if (catCtx != null && !jobIdsForCleanup.isEmpty()) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETING_CAT_DATA,
                    orgPolicyName);
            // A single "jobId IN ids" filter is built once and reused for every provider and
            // object type.
            String filter = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("jobId",
                    "IN", jobIdsForCleanup));
            for (MaintenanceProviderContext mpCtx : catCtx) {
                for (Map.Entry<String, Object> objType : mpCtx.getTypes().entrySet()) {
                    // Cancellation is checked before each object-type delete; deletes already done
                    // stay done.
                    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TASK_CLEANUP_STOP_REQUESTED,
                                orgPolicyName);
                        allRemoved = false;
                        return allRemoved;
                    }
                    try {
                        // Each map value must be a DTOProviderBase. Base and version collections
                        // are selected by the enum's name.
                        mpCtx.delete((DTOProviderBase) objType.getValue(), filter,
                                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
                    } catch (Exception e) {
                        allRemoved = false;
                        // Marks the task partial through its context, so the outcome is visible
                        // beyond this return value.
                        taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
                        String eMsg = LogUtil.getMessage(null, LogMessages.OBJ_CLEANUP_FAILED,
                                orgPolicyName,objType.getKey(),jobIdsForCleanup,e.getMessage());
                        // The full exception goes to the class logger, and a warning goes to the
                        // job log.
                        logger.info(eMsg, e);
                        LogUtil.jobLogWarn(logger, LogUtil.LogType.WARN, null,
                                new Object[] {LogMessages.OBJ_CLEANUP_FAILED, orgPolicyName, objType.getKey(), jobIdsForCleanup, e.getMessage()});
                    }
                }
            }
            return allRemoved;
        }
        return allRemoved;
    }

    private void cleanupJobSessions() {
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CLEANING_JOB_SESSIONS,
                orgPolicyName, sessionIdsToRemove.size());
        // Deletes the session ids collected in init for this policy.
        policyUtils.deleteJobSessions(sessionIdsToRemove, userId);
    }

    private void purgePolicy() {
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PURGING_POLICY, orgPolicyName);
        // Purging is the last step, after catalog data and sessions are gone.
        policyUtils.purgePolicy(policy, userId);
    }
}
