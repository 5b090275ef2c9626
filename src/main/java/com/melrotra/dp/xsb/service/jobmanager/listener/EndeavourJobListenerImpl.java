/*
 * Manages the lifecycle of job sessions. It creates or reruns persisted sessions from a job's
 * policy and job record, picks an executor from the factory by service type and policy version,
 * and passes the before and after callbacks to that executor while it writes status through the
 * catalog manager. Task creation (createFirstTask or reloadEndeavourJobsession) registers a
 * session in ecxJobs and marks it in newJobs or resumeJobs. beforeEndeavourJob consumes that mark
 * and afterEndeavourJob removes the registration. Because getJobExecutor throws XSBException for
 * unregistered sessions, task creation must come before beforeEndeavourJob.
 */
package com.melrotra.dp.xsb.service.jobmanager.listener;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorFactory;
import com.melrotra.dp.xsb.job.repository.JobCatalogManager;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.service.jobmanager.context.JobsessionContextImpl;
import com.melrotra.dp.xsb.service.jobmanager.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring component whose catalog manager and executor factory are injected through the setters
 * at the end of the class, so both stay null until the container calls them.
 */
@Component
public class EndeavourJobListenerImpl implements EndeavourJobListener {

    private static final Logger logger = LoggerFactory.getLogger(EndeavourJobListenerImpl.class);

    private JobCatalogManager catalogManager;

    /**
     * Executor info per session id. An entry is added when tasks are created and removed in
     * afterEndeavourJob, and the keys form the active-session list. Lookups through
     * getJobExecutorInfo throw when a key is absent.
     */
    private Map<Long, JobExecutorInfo> ecxJobs = new ConcurrentHashMap<>();

    /**
     * Sessions from createFirstTask whose beforeEndeavourJob has not run yet. That call removes
     * the mark, so beforeExecution runs only on the first call.
     */
    private Set<Long> newJobs = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Reloaded sessions that still have work to do and have not been restarted. beforeEndeavourJob
     * removes the entry and reports a restart instead of a first start.
     */
    private Map<Long, JobExecutorInfo> resumeJobs = new ConcurrentHashMap<>();

    /**
     * Running-session count per job id. beforeEndeavourJob increments it, afterEndeavourJob
     * decrements it, and a key is dropped when its count reaches zero, so the map's size is the
     * number of jobs with at least one running session.
     */
    private ConcurrentHashMap<String, AtomicLong> activeJobSessions = new ConcurrentHashMap<>();

    private JobExecutorFactory jobExecutorFactory;

    private static final String ACTIONNAME = "actionname";

    private static final String SUBPOLICY_ID = "subpolicy_id";

    private static final String LOGBACKUP = "logbackup";

    private static final String TRIGGER = "TRIGGER";

    private static final String PROTECTION_LOG = "protection_log";

    @Override
    public Long createEndeavourJobsession(String jobId, Map<String, Object> params) {
        EndeavourPolicyDTO policy = catalogManager.getPolicy(jobId);
        EndeavourJobDTO job = catalogManager.getJob(jobId);

        JobsessionDTO dto = new JobsessionDTO();
        dto.setJobId(jobId);
        dto.setJobName(job.getName());
        dto.setServiceId(policy.getServiceId());
        if (isLogBackup(params)) {
            dto.setType(PROTECTION_LOG);
        } else {
            dto.setType(policy.getType());
        }
        dto.setSubType(policy.getSubType());
        dto.setPolicySnapshot(policy);
        dto.setRunUserCtx(job.getRunUserCtx());
        dto.setRunAsUser(job.getRunAsUser());
        dto.setParams(params);

        return catalogManager.createJobsession(dto);
    }

    @SuppressWarnings("unchecked")
    private boolean isLogBackup(Map<String, Object> params) {
        if (params != null) {
            String paramVal = null;
            if (params.containsKey(TRIGGER)) {
                Map<String, Object> triggerInfo = (Map<String, Object>) params.get(TRIGGER);
                if (triggerInfo.containsKey(SUBPOLICY_ID)) {
                    paramVal = (String) triggerInfo.get(SUBPOLICY_ID);
                }
            } else if (params.containsKey(ACTIONNAME)) {
                paramVal = (String) params.get(ACTIONNAME);
            }
            if (paramVal != null) {
                return paramVal.replace(" ", "").toLowerCase().startsWith(LOGBACKUP);
            }
        }
        return false;
    }

    @Override
    public Long rerunEndeavourJobsession(JobsessionDTO dto, Map<String, Object> params) {
        String jobId = dto.getJobId();
        EndeavourPolicyDTO policy = catalogManager.getPolicy(jobId);
        EndeavourJobDTO job = catalogManager.getJob(jobId);

        dto.setServiceId(policy.getServiceId());
        dto.setType(policy.getType());
        dto.setSubType(policy.getSubType());
        dto.setPolicySnapshot(policy);
        dto.setRunUserCtx(job.getRunUserCtx());
        dto.setRunAsUser(job.getRunAsUser());

        // Carry the previous run's statistics over into the input parameters
        Map<String, Object> properties = dto.getProperties();
        if (properties != null) {
            Object stat = properties.get("statistics");
            if (stat != null) {
                // The caller's params map is modified here, so it must be non-null and mutable
                // whenever the stored properties hold statistics.
                params.put("statistics", stat);
            }
        }

        return catalogManager.rerunJobsession(dto);
    }

    /**
     * Prefers the stored run user context. When that is null, it builds a context that carries
     * only the run-as user id.
     */
    private UserContext getUserContext(JobsessionDTO jobsession) {
        if (jobsession.getRunUserCtx() == null) {
            // fall back to a context built from the run-as user
            UserContext usrContext = new UserContext();
            usrContext.setUserId(jobsession.getRunAsUser());
            return usrContext;
        } else {
            return jobsession.getRunUserCtx();
        }
    }

    @Override
    public JobTaskParameters createFirstTask(Long jobsessionId, Map<String, Object> jobParams, List<JobsessionDTO> liveJobsessions) throws Exception {
        EndeavourPolicyDTO policy = catalogManager.getPolicySnapshot(jobsessionId);
        JobsessionDTO jobsession = catalogManager.readJobsession(jobsessionId);
        String jobExecutorType = getJobExecutorType(policy);

        JobsessionContextImpl jobcontext = new JobsessionContextImpl();
        jobcontext.setPolicySnapshot(policy);
        jobcontext.setSessionId(jobsessionId);
        jobcontext.setJobId(jobsession.getJobId());
        jobcontext.setRunAsUserContext(getUserContext(jobsession));
        jobcontext.setLiveJobsessions(liveJobsessions);
        jobcontext.setJobCatalogManager(catalogManager);

        if (jobParams != null) {
            // When jobParams is null, the context keeps whatever properties it starts with.
            jobcontext.setProperties(jobParams);
        }

        JobExecutor jobExecutor = jobExecutorFactory.getJobExecutor(jobExecutorType, policy.getVersion());

        JobTaskParameters params = null;
        try {
            params = jobExecutor.createJobTaskParameters(jobcontext);
            params.setJobsessionId(jobsessionId);
        } catch (Exception e) {
            // The message is the exception's own, or empty when that is null. For a
            // BeanCreationException whose cause has a message, the cause's message replaces it.
            // The original exception is wrapped as the cause of the rethrown one.
            String message = "";
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            if (e instanceof BeanCreationException && e.getCause() != null && e.getCause().getMessage() != null) {
                message = e.getCause().getMessage();
            }
            LogUtil.jobLogError(logger, LogMessages.JOB_MANAGER_FAILED_TO_CREATE_TASK, message);
            Exception x = new Exception(message, e);
            throw x;
        }

        // Registration happens after params.setJobsessionId, so only sessions whose first task was
        // fully built are tracked.
        ecxJobs.put(jobsessionId, new JobExecutorInfo(jobsession.getJobId(), jobExecutor));
        newJobs.add(jobsessionId);

        return params;
    }
    
    @Override
    public JobTaskParameters createFirstTask(Long jobsessionId, Map<String, Object> jobParams, List<JobsessionDTO> liveJobsessions, List<JobsessionDTO> runningJobsessions) throws Exception {
        EndeavourPolicyDTO policy = catalogManager.getPolicySnapshot(jobsessionId);
        JobsessionDTO jobsession = catalogManager.readJobsession(jobsessionId);
        String jobExecutorType = getJobExecutorType(policy);

        JobsessionContextImpl jobcontext = new JobsessionContextImpl();
        jobcontext.setPolicySnapshot(policy);
        jobcontext.setSessionId(jobsessionId);
        jobcontext.setJobId(jobsession.getJobId());
        jobcontext.setRunAsUserContext(getUserContext(jobsession));
        jobcontext.setLiveJobsessions(liveJobsessions);
        jobcontext.setRunningJobsessions(runningJobsessions);
        jobcontext.setJobCatalogManager(catalogManager);

        if (jobParams != null) {
            jobcontext.setProperties(jobParams);
        }

        JobExecutor jobExecutor = jobExecutorFactory.getJobExecutor(jobExecutorType, policy.getVersion());

        JobTaskParameters params = null;
        try {
            params = jobExecutor.createJobTaskParameters(jobcontext);
            params.setJobsessionId(jobsessionId);
        } catch (Exception e) {
            String message = "";
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            if (e instanceof BeanCreationException && e.getCause() != null && e.getCause().getMessage() != null) {
                message = e.getCause().getMessage();
            }
            LogUtil.jobLogError(logger, LogMessages.JOB_MANAGER_FAILED_TO_CREATE_TASK, message);
            Exception x = new Exception(message, e);
            throw x;
        }

        ecxJobs.put(jobsessionId, new JobExecutorInfo(jobsession.getJobId(), jobExecutor));
        newJobs.add(jobsessionId);

        return params;
    }

    /**
     * Rebuilds a context from the persisted session alone. It uses the DTO's own policy snapshot
     * and restores any persisted context properties, and it sets no live or running session lists.
     */
    private JobsessionContext loadSessionContext(Long jobsessionId) {
        JobsessionDTO dto = catalogManager.readJobsession(jobsessionId);
        JobsessionContextImpl jobcontext = new JobsessionContextImpl();
        jobcontext.setJobCatalogManager(catalogManager);
        jobcontext.setPolicySnapshot(dto.getPolicySnapshot());
        jobcontext.setSessionId(jobsessionId);
        jobcontext.setJobId(dto.getJobId());
        jobcontext.setRunAsUserContext(getUserContext(dto));
        if (dto.getContextProperties() != null) {
            jobcontext.setPersistentProperties(dto.getContextProperties());
        }
        return jobcontext;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<JobTaskParameters> reloadEndeavourJobsession(Long jobSessionId, Map<String, Object> params) {

        EndeavourPolicyDTO policy = catalogManager.getPolicySnapshot(jobSessionId);
        String jobExecutorType = getJobExecutorType(policy);
        List<JobTaskParameters> jobTaskParameters = null;
        JobsessionDTO jobSession = catalogManager.readJobsession(jobSessionId);
        JobExecutor jobExecutor = jobExecutorFactory.getJobExecutor(jobExecutorType, policy.getVersion());

        // Mark the session as waiting, with end time set to MAX_VALUE
        JobsessionDTO waitingDTO = new JobsessionDTO();
        waitingDTO.setSessionId(jobSessionId);
        waitingDTO.setStatus(XSBStatus.WAITING.name());
        waitingDTO.setEnd(Long.MAX_VALUE);
        catalogManager.jobsessionUpdated(waitingDTO);

        JobExecutorInfo execInfo = new JobExecutorInfo(jobSession.getJobId(), jobExecutor);
        execInfo.setParams(params);

        // Take the JobExecutions out of params
        List<JobExecution> jobs = (List<JobExecution>) params.get("JOBSessionTaskList");
        params.remove("JOBSessionTaskList");

        if (jobExecutor != null) {
            JobsessionContext sessionCtx = loadSessionContext(jobSessionId);
            sessionCtx.setInputParameters(params);
            // resumeExecution may change the session's status, so the status is read again from
            // the catalog afterwards rather than assumed to be WAITING.
            ExecutionResult results = jobExecutor.resumeExecution(sessionCtx);

            // keep the session's current status
            JobsessionDTO old = catalogManager.readJobsession(jobSessionId);
            JobsessionDTO dto = new JobsessionDTO();
            dto.setSessionId(jobSessionId);
            dto.setStatus(old.getStatus());

            if (results != null) {
                dto.setProperties(results.getProperties());
                dto.setResults(results.getResults());
                dto.setActions(results.getActions());
            }
            // Only a session that is still WAITING gets new tasks. Any other status just has the
            // executor's results written below.
            if (dto.getStatus().equals(XSBStatus.WAITING.name())) {
                String actionName = (String) params.get(ACTIONNAME);

                if (actionName == null) {
                    // With no action name in params, the tasks are created for a RESUME action.
                    actionName = JobAction.JobActionType.RESUME.name();
                }

                // Create new Tasks for Endeavour Batch Framework
                jobTaskParameters = jobExecutor.createJobTasks(actionName, (jobs == null ? 0 : jobs.size()));

                // no tasks to restart or create: mark the job as failed
                if (!hasTasksToRestart(jobs) && (jobTaskParameters == null || jobTaskParameters.size() <= 0)) {
                    logger.info("Setting  Job  :" + jobSessionId + "to " + XSBStatus.FAILED + " since there are no tasks to run");
                    dto.setStatus(XSBStatus.FAILED.toString());
                    dto.setResults(XSBStatus.FAILED.name());
                    catalogManager.jobsessionUpdated(dto);
                } else {
                    // Adding the session to both maps makes beforeEndeavourJob treat it as a
                    // restart and lets afterEndeavourJob finish it later.
                    ecxJobs.put(jobSessionId, execInfo);
                    resumeJobs.put(jobSessionId, execInfo);
                }
            }
            // Runs for every outcome of the executor path and persists the results together with
            // the status chosen above.
            catalogManager.jobsessionUpdated(dto);
        }
        return jobTaskParameters;
    }

    @SuppressWarnings("deprecation")
    private boolean hasTasksToRestart(List<JobExecution> jobs) {
        if (jobs == null) {
            return false;
        }

        for (JobExecution jobExec : jobs) {
            if (jobExec.getStatus().equals(BatchStatus.STOPPED) || jobExec.getStatus().equals(BatchStatus.FAILED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the service id when it is non-empty and otherwise joins type and subtype with a dot, so
     * type "A" and subtype "B" give "A.B".
     */
    private String getJobExecutorType(EndeavourPolicyDTO policy) {
        if (policy.getServiceId() != null && policy.getServiceId().length() > 0) {
            return policy.getServiceId();
        } else {
            return policy.getType() + "." + policy.getSubType();
        }
    }

    @Override
    public void beforeEndeavourJob(Long jobSessionId) {
        ExecutionResult results = null;

        JobExecutor jobExecutor = getJobExecutor(jobSessionId);
        JobsessionDTO dto = new JobsessionDTO();
        dto.setSessionId(jobSessionId);

        boolean isResumed = false;
        if (jobExecutor != null) {
            if (newJobs.contains(jobSessionId)) {
                newJobs.remove(jobSessionId);
                try {
                    JobsessionContext jCtx = loadSessionContext(jobSessionId);
                    results = jobExecutor.beforeExecution(jCtx);
                    dto.setDescription(jCtx.getDescription());
                } catch (Exception e) {
                    String message = "An error occurred before job execution: " + e.toString();
                    LogUtil.jobLogError(logger, message);
                    logger.error(message, e);
                }
                updateInternalSessionTable(activeJobSessions, getJobIdFromSession(jobSessionId), jobSessionId, true);
            } else if (resumeJobs.containsKey(jobSessionId)) {
                resumeJobs.remove(jobSessionId);
                isResumed = true;
                updateInternalSessionTable(activeJobSessions, getJobIdFromSession(jobSessionId), jobSessionId, true);
            }
        }

        JobsessionDTO old = catalogManager.readJobsession(jobSessionId);

        if (results != null) {
            dto.setProperties(results.getProperties());
            dto.setResults(results.getResults());
            dto.setActions(results.getActions());
        }

        // A pending STOPPING or CANCELLING status is copied so the start update keeps it.
        // Otherwise the DTO carries no status.
        if (old.getStatus().equals(XSBStatus.STOPPING.name()) || old.getStatus().equals(XSBStatus.CANCELLING.name())) {
            dto.setStatus(old.getStatus());
        }

        if (isResumed) {
            catalogManager.jobsessionRestarted(dto);
        } else {
            // A start time of Long.MAX_VALUE or below 1 is treated as not yet started and recorded
            // as a first start. Any other start time is recorded as a restart.
            if (old.getStart() == Long.MAX_VALUE || old.getStart() < 1) {
                catalogManager.jobsessionStarted(dto);
            } else {
                catalogManager.jobsessionRestarted(dto);
            }
        }
    }

    @Override
    public void afterEndeavourJob(Long jobSessionId, XSBStatus status) {
        ExecutionResult results = null;
        JobsessionContext jobcontext = null;

        JobsessionDTO dto = new JobsessionDTO();
        dto.setSessionId(jobSessionId);

        if (!ecxJobs.containsKey(jobSessionId)) // session already processed
        {
            logger.info("Skipping after execution process  for  " + jobSessionId);
            return;
        }

        JobExecutor jobExecutor = getJobExecutor(jobSessionId);
        if (jobExecutor != null) {
            try {
                results = jobExecutor.afterExecution(status);
                jobcontext = jobExecutor.getJobsessionContext();
            } catch (Exception e) {
                logger.info("", e);
                status = XSBStatus.FAILED;
                dto.setMessage(e.getClass().getName());
                dto.setResults("An error occurred at the final stage of job execution: " + e.getClass().getName());
                logger.error("Error occurred at the final stage of job execution.");
            }
            updateInternalSessionTable(activeJobSessions, getJobIdFromSession(jobSessionId), jobSessionId, false);
            ecxJobs.remove(jobSessionId);
        }

        if (results != null) {
            dto.setProperties(results.getProperties());
            dto.setResults(results.getResults());
            dto.setActions(results.getActions());
            XSBStatus newStatus = results.getStatus();
            // A COMPLETED or PARTIAL run takes the executor's reported status when that is set and
            // is not COMPLETED. For example, COMPLETED with PARTIAL reported becomes PARTIAL, and
            // PARTIAL with FAILED reported becomes FAILED. A FAILED or other incoming status is
            // kept.
            if ((status == XSBStatus.COMPLETED || status == XSBStatus.PARTIAL) && newStatus != null && newStatus != XSBStatus.COMPLETED) {
                status = newStatus;
            }
        }
        dto.setStatus(status.name());

        // jobcontext is set only when afterExecution succeeded. After a failure, the rerunnable
        // flag and persistent properties are not written.
        if (jobcontext != null) {
            dto.setRerunnable(jobcontext.isRerunnable());
            dto.setContextProperties(jobcontext.getPersistentProperties());
        }
        catalogManager.jobsessionEnded(dto);
    }

    /**
     * Pairs a session's job id with its executor, plus the resume params for reloaded sessions. It
     * is an inner class, so each instance holds a reference to the listener.
     */
    private class JobExecutorInfo {
        private String jobId;
        private JobExecutor jobExecutor;
        private Map<String, Object> params;

        public JobExecutorInfo(String jobId, JobExecutor jobExecutor) {
            this.jobId = jobId;
            this.jobExecutor = jobExecutor;
        }

        public String getJobId() {
            return jobId;
        }

        public JobExecutor getJobExecutor() {
            return jobExecutor;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }
    }

    /**
     * Throws XSBException for an unregistered session id. getJobExecutor, getJobsessionContext and
     * getJobIdFromSession all inherit this behaviour.
     */
    public JobExecutorInfo getJobExecutorInfo(Long sessionId) {
        JobExecutorInfo execInfo = ecxJobs.get(sessionId);
        if (execInfo == null) {
            throw new XSBException("Couldn't find executor info for session: " + sessionId);
        }
        return execInfo;
    }

    @Override
    public JobExecutor getJobExecutor(Long sessionId) {
        return getJobExecutorInfo(sessionId).getJobExecutor();
    }

    @Override
    public JobsessionContext getJobsessionContext(Long sessionId) {
        return getJobExecutor(sessionId).getJobsessionContext();
    }

    public String getJobIdFromSession(Long sessionId) {
        return getJobExecutorInfo(sessionId).getJobId();
    }

    @Override
    public boolean hasJobStarted(Long sessionId) {
        return (!newJobs.contains(sessionId)) && (!resumeJobs.containsKey(sessionId));
    }

    @Override
    public JobExecutor getJobExecutorForJobId(String jobId) {
        EndeavourPolicyDTO policy = catalogManager.getPolicy(jobId);
        String jobExecutorType = getJobExecutorType(policy);
        return jobExecutorFactory.getJobExecutor(jobExecutorType, policy.getVersion());
    }

    /**
     * putIfAbsent makes concurrent first adds for a job share one counter. Two threads starting
     * with no entry both increment the same AtomicLong and end at 2. A decrement for a missing key
     * does nothing, and the key is removed once its count falls to zero or below.
     */
    private void updateInternalSessionTable(ConcurrentHashMap<String, AtomicLong> objMap, String jobId, Long sessionId, Boolean add) {
        AtomicLong count = objMap.get(jobId);

        if (add) {
            AtomicLong value = new AtomicLong(0);
            if (count == null) {
                count = objMap.putIfAbsent(jobId, value);
                if (count == null) {
                    count = value;
                }
            }
            count.incrementAndGet();
        } else {
            if (count != null) {
                if (count.decrementAndGet() <= 0) {
                    objMap.remove(jobId);
                }
            }
        }
    }

    @Override
    public List<Long> getActiveSessions() {
        // Returns a copy, so later registrations do not change the returned list.
        return new ArrayList<Long>(ecxJobs.keySet());
    }

    @Override
    public List<Long> getResumableSession() {
        return new ArrayList<Long>(resumeJobs.keySet());
    }

    @Override
    public Integer getActiveJobCount() {
        // Counts distinct job ids with running sessions, not sessions, so two sessions of one job
        // count once.
        return activeJobSessions.size();
    }

    @Override
    public Integer getResumableJobCount() {
        return 0;
    }

    @Override
    public Set<String> getActiveJobs() {
        // Returns a copy of the job ids that currently have running sessions.
        return new HashSet<>(activeJobSessions.keySet());
    }

    public JobCatalogManager getCatalogManager() {
        return catalogManager;
    }

    @Autowired
    public void setCatalogManager(JobCatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

    public JobExecutorFactory getJobExecutorFactory() {
        return jobExecutorFactory;
    }

    @Autowired
    public void setJobExecutorFactory(JobExecutorFactory jobExecutorFactory) {
        this.jobExecutorFactory = jobExecutorFactory;
    }

}
