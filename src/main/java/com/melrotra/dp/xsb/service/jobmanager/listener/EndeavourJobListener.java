/*
 * Declares what a job-session listener offers: creating, rerunning and reloading job sessions,
 * building the first task's parameters, start and end callbacks for a session, lookup of session
 * contexts and job executors, and lists and counts of active and resumable sessions and jobs.
 */
package com.melrotra.dp.xsb.service.jobmanager.listener;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface EndeavourJobListener {
    public static final String JOBSESSIONTASKLIST = "JOBSessionTaskList";

    public Long createEndeavourJobsession(String token, Map<String, Object> parameters);

    public Long rerunEndeavourJobsession(JobsessionDTO session, Map<String, Object> parameters);

    /**
     * Both overloads declare Exception, so callers must handle any failure. The second overload
     * takes a further list of sessions besides the created ones.
     */
    public JobTaskParameters createFirstTask(Long sessionId, Map<String, Object> parameters,
            List<JobsessionDTO> createdJobSessions) throws Exception;

    public JobTaskParameters createFirstTask(Long sessionId, Map<String, Object> parameters,
            List<JobsessionDTO> cretaedJobSessions, List<JobsessionDTO> antedateJobSessions) throws Exception;

    public List<JobTaskParameters> reloadEndeavourJobsession(Long sessionId, Map<String, Object> parameters);

    public void beforeEndeavourJob(Long sessionId);

    public void afterEndeavourJob(Long sessionId, XSBStatus status);

    /**
     * BasicSBJobListener calls this in beforeJob to fill the task context it hands to each task
     * executor.
     */
    public JobsessionContext getJobsessionContext(Long sessionId);

    public JobExecutor getJobExecutor(Long sessionId);

    public JobExecutor getJobExecutorForJobId(String jobId);

    public boolean hasJobStarted(Long sessionId);

    public List<Long> getActiveSessions();

    public List<Long> getResumableSession();

    public Set<String> getActiveJobs();

    public Integer getActiveJobCount();

    public Integer getResumableJobCount();

}
