/*
 * Runs one pass of system maintenance as a single-item chunk task: next() hands out one
 * placeholder item, and process() then runs a fixed sequence of steps. The steps are refreshing
 * security resource paths, condensing agent logs, optional job log compaction, deleting and
 * expiring old logs and log collections, and creating SLM tags through a local REST call. Each
 * step has its own try block, so one failing step does not stop the later ones. Failures in every
 * step except the security path update set taskFailed, which afterExecution turns into a PARTIAL
 * result. beforeExecution must run first, because next() and afterExecution() both use the stored
 * task context.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import com.melrotra.dp.xsb.service.log.collect.service.LogCollectionService;
import com.melrotra.dp.xsb.service.log.collect.service.domain.LogCollection;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.certificate.CertificateService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.preference.PreferenceService;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.maintenance.messages.LogMessages;

import java.sql.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;

/**
 * Prototype scope gives each lookup a fresh instance, so processed and taskFailed start out false
 * for every task run instead of carrying over from an earlier one.
 */
@Component(value = "systemmaintenanceChunkExecutor")
@Scope("prototype")
public class SystemMaintenanceChunkExecutor implements ChunkExecutor {

    /**
     * Compaction reads this preference and then resets it to false, so the key must match in both
     * places.
     */
    private static final String JOB_LOG_COMPACT_ENABLED_PREF_KEY = "pref.job.log.compact.enabled";

    @Autowired
    private EnumMessageSource messageSource;

    private static final Logger logger = LoggerFactory.getLogger(SystemMaintenanceChunkExecutor.class);
    /**
     * Flipped to true by the first real call to next(), which limits this chunk to exactly one
     * item.
     */
    private boolean processed = false;
    /**
     * Set by any failing step in process() and read only in afterExecution() to pick the PARTIAL
     * result.
     */
    private boolean taskFailed = false;
    /**
     * Stored by beforeExecution(); next() and afterExecution() pass it to the context utilities,
     * so they depend on that call having happened.
     */
    private TaskContext taskContext;

    @Autowired
    private AuthService authService;

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    CertificateService certificateService;

    @Autowired
    LogDAO logDAO;

    /**
     * Retention in days, 31 when the property is absent; init() may replace it with a preference
     * value.
     */
    @Autowired
    @Value("${job.log.retention.days:31}")
    private int jobLogRetention;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    @Autowired
    private LogCollectionService logCollectionService;

    /**
     * Lets a factory be set directly instead of through field injection, which init() and the
     * compaction helpers then use.
     */
    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * If there is a preference value for job log record retention, use that value
     * instead of the configured default.
     */
    @PostConstruct
    private void init() {
        // Any exception is swallowed and the configured value stays. That includes a preference
        // stored as something other than Integer, which would fail the cast. A preference of 7
        // makes job logs older than 7 days eligible for deletion.
        try {
            Integer value = (Integer) preferenceServiceFactory.getService().getValue(
                    "pref.job.log.retention.days");
            if (value != null) {
                jobLogRetention = value.intValue();
            }
        } catch (Exception e) {
            // no preference value available, keep the configured default
        }
    }

    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
    }

    public Object next() {
        // Checked before the single item is handed out, so a cancelled job ends the chunk with
        // null without ever calling process().
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            // set job session to cancelled
            JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
            return null;
        }
        // this task has only 1 item to process
        if (!processed) {
            processed = true;
            return (new Object());
        } else {
            return null;
        }
    }

    /**
     * The item is ignored; process() only uses it as the trigger for running every maintenance
     * step once.
     */
    public Object process(Object item) {
        try {
            //updating the existing resources with path
            try {
                // A failure here is only logged and does not set taskFailed, so it never makes the
                // task PARTIAL.
                authorizationLib.updateAllSecurityResourcePaths();
            } catch (Exception e) {
                String eMsg = "SYSTEM_MAINTENANCE_TASK" + " " +
                        "task to update security resource paths failed due to :  " + e;
                logger.info(eMsg, e);
            }

            try {
                // Condense agent logs with the default limits (0, 0)
                EcxAgentLogMaintenance.condenseEcxAgentLogs(0, 0);
            } catch (Exception e) {
                taskFailed = true;
                String eMsg = "SYSTEM_MAINTENANCE_TASK" + " task to clean up " +
                        "agent logs failed due to :  " + e;
                logger.error(eMsg);
                logger.info(eMsg, e);
            }

            try {
                // Does nothing unless the compact preference is true, so a normal run skips
                // straight to cleanup.
                compactJobLogs();
            } catch (Exception e) {
                taskFailed = true;
                String eMsg = "SYSTEM_MAINTENANCE_TASK" + " task to compact " +
                        "job log failed due to :  " + e;
                logger.error(eMsg);
                logger.info(eMsg, e);
            }

            try {
                // The sub-steps inside run in order without their own guards, apart from the
                // logging in expireLogCollections. If deleting old job logs throws, the VADP,
                // storage, access and collection expirations are all skipped for this run.
                handleLogCleanup();
            } catch (Exception e) {
                taskFailed = true;
                String eMsg = "SYSTEM_MAINTENANCE_TASK" + " task to delete " +
                        "old job log failed due to :  " + e;
                logger.error(eMsg);
                logger.info(eMsg, e);
            }

            try {
                // Only an exception marks the task failed. A non-2xx response is logged inside
                // createSlmTags and treated as a completed step.
                createSlmTags();
            } catch (Exception e) {
                taskFailed = true;
                String eMsg = "SYSTEM_MAINTENANCE_TASK" + " task to create " +
                        "SLM tags failed due to :  " + e;
                logger.error(eMsg);
                logger.info(eMsg, e);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return null;
    }

    /**
     * Returns null, so this chunk produces no follow-on task parameters.
     */
    public List<JobTaskParameters> consume(Object item) {
        return null;
    }

    public void afterExecution(XSBStatus status) {
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);

        // On cancellation the job session becomes CANCELLED and the task FAILED. The code below
        // still writes the summary result.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            // set job session to cancelled
            JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
            JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
        }

        // PARTIAL wins over a cancellation for the summary result. When the job is cancelled with
        // no failed step, no summary result is set here.
        if (taskFailed) {
            // set the task status to partial.
            taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
            summary.setExecutionResult(XSBStatus.PARTIAL);
        } else {
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                // set job session to cancelled
                JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
            } else {
                // A missing status is recorded as UNKNOWN rather than left unset.
                summary.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
            }
        }
    }

    /**
     * This will cause job logs to be compacted.
     * This task will only be performed if the preference pref.job.log.compact.enabled is set to true.
     */
    private void compactJobLogs() {
        if (isJobLogCompactEnabled()) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_COMPACT_JOB_LOGS_START);
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_COMPACT_JOB_LOGS_REMOVE_NON_VIEWABLE_LOGS_START);
            // Non-viewable logs are removed before compaction, so the compaction only works on
            // what remains.
            logDAO.removeNonViewableJobLogs(); // remove logs that are not viewable
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_COMPACT_JOB_LOGS_REMOVE_NON_VIEWABLE_LOGS_END);
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_COMPACT_JOB_LOGS_COMPACT_JOGS_START);
            logDAO.compactJobLogs(); // compact the remaining logs
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_COMPACT_JOB_LOGS_COMPACT_JOGS_END);
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_COMPACT_JOB_LOGS_END);
            // Makes compaction one-shot: after success the preference is turned off, so later runs
            // skip it until someone enables it again. If either DAO call throws, this line is not
            // reached, the preference stays enabled, and the next run tries again.
            disableJobLogCompactPreference();
        }
    }

    /**
     * Determine if the preference for running compact on the logs is enabled.
     * @return true if the preference is enabled; defaults to false
     */
    private Boolean isJobLogCompactEnabled() {
        try {
            PreferenceService preferenceService = this.preferenceServiceFactory.getService();
            if(preferenceService == null) {
                logger.info("Failed to determine if the job log compact preference is enabled: Preference service not found...defaulting to false.");
                return false;
            }
            Object value = preferenceService.getValue(JOB_LOG_COMPACT_ENABLED_PREF_KEY);
            if(value == null) {
                logger.info("Failed to determine if the job log compact preference is enabled: Preference value not found...defaulting to false.");
                return false;
            }

            // Only the text "true", in any letter case, yields true. A stored value of "yes" or 1
            // is read as false.
            return Boolean.valueOf(value.toString()).booleanValue();
        }
        catch(Exception e) {
            logger.info("Failed to determine if the job log compact preference is enabled...defaulting to false.", e);
            return false;
        }
    }

    /**
     * Disable the preference for running compact on the logs (after the preference was enabled and the compact process ran).
     */
    private void disableJobLogCompactPreference() {
        // Every failure is logged and swallowed, so being unable to reset the preference never
        // marks the maintenance task as failed.
        try {
            PreferenceService preferenceService = this.preferenceServiceFactory.getService();
            if(preferenceService == null) {
                logger.info("Failed to disable job log compact preference: Preference service not found.");
                return;
            }

            PreferenceDTO existing = preferenceService.get(JOB_LOG_COMPACT_ENABLED_PREF_KEY);
            if(existing == null) {
                logger.info("Failed to disable job log compact preference: Existing preference not found.");
                return;
            }

            PreferenceValue value = existing.getValue();
            if(value == null) {
                logger.info("Failed to disable job log compact preference: Existing preference value not found.");
                return;
            }

            // The fetched value object is changed in place and then written back through the whole
            // DTO under the same key.
            value.setValue(false);

            existing.updateValue(value);
            preferenceService.update(JOB_LOG_COMPACT_ENABLED_PREF_KEY, existing);

            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_COMPACT_JOB_LOGS_PREFERENCE_DISABLED);
        }
        catch(Exception e) {
            logger.info("Failed to disable job log compact preference.", e);
        }
    }

    private void handleLogCleanup() {

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_LOG_CLEANUP.toString(), jobLogRetention);

        // retention is given in days; delete job logs older than that
        long currentTime = System.currentTimeMillis();
        // Casting to long before multiplying avoids int overflow. With 31 days, 31 × 86,400,000 =
        // 2,678,400,000 ms, which is larger than Integer.MAX_VALUE (2,147,483,647).
        long timeToSubtract = ((long) jobLogRetention * 24 * 60 * 60 * 1000);
        // Cutoff timestamp: job logs older than now minus the retention period are deleted. With
        // 31 days the cutoff is 2,678,400,000 ms before the current time.
        long newTimeStamp = currentTime - timeToSubtract;
        long count = logDAO.deleteEarlierJobLogs(newTimeStamp);
        if (count > 0) {
            // The cutoff is reported as a java.sql.Date only when at least one log was deleted;
            // otherwise a fixed message is logged.
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CLEANING_JOB_LOG_INSTANCES_RAN_EARLIER.toString(),
                    new Date(newTimeStamp));
        } else {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_LOGS.toString());
        }

        // Remove Expired VADP Logs
        CollectedLogsExpirationStep expireLogsStep = new CollectedLogsExpirationStep(jobLogRetention);
        expireLogsStep.removeExpiredVadpLogs();

        // Remove Expired Collected Storage Logs
        expireLogsStep.removeExpiredStorageLogs();

        // Remove Expired Collected Access Logs
        expireLogsStep.removeExpiredAccessLogs();

        // expire log collections
        expireLogCollections();
    }

    private void createSlmTags() throws RestClientException {

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATING_SLM_TAGS.toString());

        // Opens a native admin session whose id authorizes the local request; the finally block
        // deletes it even if the exchange throws.
        SessionIdentifier sessionIdentifier = authService.loginAsNativeAdminUser();

        try {
            String sessionId = sessionIdentifier.getID();

            String resourceUtilizationurl = "http://localhost:8082/api/resourceutilization";

            ResponseEntity<Object> response =
                    new CustomRestTemplate().exchange(resourceUtilizationurl, HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId),
                            Object.class);

            final HttpStatus status = response.getStatusCode();
            // A response that comes back with a non-2xx status is only logged here and does not
            // throw, so the caller does not mark the task failed.
            if (status.is2xxSuccessful()) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SLM_TAGS_CREATED.toString());
                logger.info("SLM tags were created");
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERRORS_CREATING_SLM_HTTP.toString(), status);
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERRORS_CREATING_SLM_TAGS));
            }
        } finally {
            authService.deleteSession(sessionIdentifier);
        }
    }

    private void expireLogCollections() {
        try {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_EXPIRE_LOG_COLLECTIONS_START);

            logger.info("Expiring log collections...");
            // The returned list is used only for its size, which is written to the job log as the
            // number of expired collections.
            List<LogCollection> expired = this.logCollectionService.expire();
            logger.info("Successfully completed expiration of log collections.");

            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAINTENANCE_EXPIRE_LOG_COLLECTIONS_END, expired.size());
        }
        catch(Exception e) {
            // Rethrown after logging so the failure propagates through handleLogCleanup and
            // process() sets taskFailed.
            logger.error("Failed to expire log collections.", e);
            throw e;
        }
    }
}
