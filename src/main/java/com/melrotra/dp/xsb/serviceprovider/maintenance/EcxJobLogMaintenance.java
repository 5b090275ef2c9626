/*
 * Condenses job-session logs through one call to condenseEcxJobLogs, which runs its steps in a
 * fixed order because each fills the maps the next reads. getJobAndSessions loads every job and
 * session row and groups finished, unparsed sessions by job. getNeedExportSessions picks, per job,
 * the sessions older than the retention cutoff; session ids are treated as epoch milliseconds
 * throughout. condenseLogs can write each picked session to a JSON and a CSV file under a per-job,
 * per-date folder, then deletes its logs and deletes or marks the session. Orphaned logs are
 * cleared last, but only if the run's time budget, fixed at construction, is not used up.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcxJobLogMaintenance {
    private final static Logger logger = LoggerFactory.getLogger(EcxJobLogMaintenance.class);

    /**
     * Formats session ids as dates in the default time zone, so the date folder follows the local
     * calendar day.
     */
    private static final SimpleDateFormat DATEFMT = new SimpleDateFormat("yyyy-MM-dd");

    private JobsessionDAO jobsessionDAO;
    private EndeavourJobDAO jobDAO;
    private LogDAO logDAO;
    private int days;
    private String target_dir;
    /**
     * Retention cutoff in epoch milliseconds, compared directly against session ids.
     */
    private long latestTime;
    private int maxRunningMinutes;
    /**
     * Absolute deadline in epoch milliseconds, measured from construction rather than from the
     * start of condenseEcxJobLogs.
     */
    private long stopTime;

    private Map<Long, EndeavourJobDTO> jobMap;
    /**
     * Job id to its sessions that are neither log-parsed nor live; only these can be condensed.
     */
    private Map<Long, List<SessionTask>> sessionMap;
    /**
     * Session ids for which only task rows, with an empty job id, were found.
     */
    private Map<Long, SessionTask> sessionsWithoutJob;
    private Map<Long, List<SessionTask>> sessionsToExport;
    /**
     * Every session id seen, including parsed and live ones, so the orphan check keeps their logs.
     */
    private Set<Long> sessionIdSet;

    private static List<String> liveStatus = Arrays.asList(JobsessionStatus.LIVE);

    private static ObjectMapper mapper = new ObjectMapper();

    // Sort sessions of a job by session id
    private final static Comparator<SessionTask> taskCompator = new Comparator<SessionTask>() {
        @Override
        public int compare(SessionTask o1, SessionTask o2) {
            return Long.compare(o1.getSessionId(), o2.getSessionId());
        }
    };

    // Serialize Date objects in a human readable format
    static {
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
    }

    /**
     * Groups the row carrying the job id (session) with the task rows sharing its session id; this
     * object is what gets written to JSON, with sessionId left out since it already names the
     * file.
     */
    private static class SessionTask {
        @JsonIgnore
        Long sessionId;
        JobsessionDTO session;
        List<JobsessionDTO> tasks;

        public Long getSessionId() {
            return sessionId;
        }
        public void setSessionId(Long sessionId) {
            this.sessionId = sessionId;
        }
        public JobsessionDTO getSession() {
            return session;
        }
        public void setSession(JobsessionDTO session) {
            this.session = session;
        }
        public List<JobsessionDTO> getTasks() {
            return tasks;
        }
        public void setTasks(List<JobsessionDTO> tasks) {
            this.tasks = tasks;
        }
    }

    /**
     * Progress is logged at most once per this many milliseconds.
     */
    private static long reportInterval = 300000;  // 5 minutes
    private long reportTime;

    public EcxJobLogMaintenance(JobsessionDAO jobsessionDAO, EndeavourJobDAO jobDAO,
                                LogDAO logDAO, int maxRunningMinutes, int log_retention_days, String log_export_folder) {
        this.jobsessionDAO = jobsessionDAO;
        this.jobDAO = jobDAO;
        this.logDAO = logDAO;
        this.days = log_retention_days;
        this.target_dir = log_export_folder;
        this.maxRunningMinutes = maxRunningMinutes;
        // The 3600l literal makes the product long; as int, 86,400,000 ms per day times 25 days
        // would already overflow. For 30 days the cutoff is now minus 2,592,000,000 ms.
        this.latestTime = System.currentTimeMillis() - 24 * 3600l * 1000l * this.days;
        // With maxRunningMinutes 60 the deadline is construction time plus 3,600,000 ms.
        this.stopTime = System.currentTimeMillis() + 60000L * this.maxRunningMinutes;
    }

    public void condenseEcxJobLogs(boolean keepIfOnlyOne, boolean offload) {
        logger.info("Get list of sessions whose log need to be condensed.");
        getJobAndSessions();
        
        getNeedExportSessions(keepIfOnlyOne);

        LogUtil.jobLog(logger, "Start to condense job logs.");

        boolean timeout = condenseLogs(offload);

        // After a timeout the orphan scan is skipped, leaving more time-bound work for a later
        // run.
        if (! timeout) {
            checkAndRemoveOrphanedLogs();
        }
    }

    /**
     * A row with an empty job id is a task row and is only added to tasks; the row with a job id
     * becomes the session and takes its id out of sessionsWithoutJob. Long.valueOf throws on a
     * non-numeric job id, and that exception leaves condenseEcxJobLogs.
     */
    private void getJobAndSessions() {
        // Get all job to get list of current job
        List<EndeavourJobDTO> jobs = jobDAO.listAll();
        logger.info("There is {} jobs", jobs.size());
        this.jobMap = new HashMap<Long, EndeavourJobDTO>();
        for (EndeavourJobDTO job : jobs) {
            this.jobMap.put(job.getId(), job);
        }

        // List all sessions
        List<JobsessionDTO> jobSessions = jobsessionDAO.listAll();
        logger.info("There are {} job sessions.", jobSessions.size());

        // Map session id to sessions
        this.sessionMap = new HashMap<Long, List<SessionTask>>();
        this.sessionsWithoutJob = new HashMap<Long, SessionTask>();
        Map<Long, SessionTask> sessionTaskMap = new HashMap<Long, SessionTask>();
        for (Iterator<JobsessionDTO> iter = jobSessions.iterator(); iter.hasNext();) {
            JobsessionDTO session = iter.next();

            Long sessionId = session.getSessionId();
            SessionTask sessionTask = sessionTaskMap.get(sessionId);
            if (sessionTask == null) {
                sessionTask = new SessionTask();
                sessionTask.setSessionId(sessionId);
                List<JobsessionDTO> tasks = new ArrayList<JobsessionDTO>();
                sessionTask.setTasks(tasks);
                sessionTaskMap.put(sessionId, sessionTask);
                sessionsWithoutJob.put(sessionId, sessionTask);
            }

            // Save this session into task list of same session id
            String jobIdStr = session.getJobId();
            if (jobIdStr == null || jobIdStr.isEmpty()) {
                // Save the session as session task  (all the task sessions share the same session id)
                sessionTask.getTasks().add(session);
                continue;
            }

            Long jobId = Long.valueOf(jobIdStr);

            sessionTask.setSession(session);
            // Removal happens before the parsed or live check, so such sessions are not treated as
            // jobless.
            sessionsWithoutJob.remove(sessionId);

            if (session.isLogParsed() || liveStatus.contains(session.getStatus())) {
                continue;
            }

            // Map this session to same job
            List<SessionTask> sessionsOfJob = this.sessionMap.get(jobId);
            if (sessionsOfJob == null) {
                sessionsOfJob = new ArrayList<SessionTask>();
                this.sessionMap.put(jobId, sessionsOfJob);
            }
            sessionsOfJob.add(sessionTask);

        }
        // A view of the local map's keys; it still holds every session id after the method
        // returns.
        this.sessionIdSet = sessionTaskMap.keySet();

    }

    /**
     * Per job, sessions sorted by ascending id are taken oldest first until one is newer than the
     * cutoff. For example, with keepIfOnlyOne and three old sessions, two are exported and the
     * loop stops when left reaches 1.
     */
    private void getNeedExportSessions(boolean keepIfOnlyOne) {
        this.sessionsToExport = new HashMap<Long, List<SessionTask>>();

        int totalExport = 0;
        // Select sessions to export for each job
        for (Map.Entry<Long, List<SessionTask>> entry : this.sessionMap.entrySet()) {
            Long jobId = entry.getKey();
            List<SessionTask> sessions = entry.getValue();
            if (sessions.isEmpty()) {
                continue;
            }

            // Sort the sessions of a job
            Collections.sort(sessions, taskCompator);

            EndeavourJobDTO job = this.jobMap.get(jobId);
            int totalCount = sessions.size();
            // A job id with no job row means the job is gone, so every session is exported
            // regardless of age or keepIfOnlyOne.
            if (job == null) {
                // Removed job, condense all its job logs
                String jobName = sessions.iterator().next().getSession().getJobName();
                logger.info("Job \"{}\" has been removed, will condense logs of all {} sessions", jobName, totalCount);
                sessionsToExport.put(jobId, sessions);

                totalExport += totalCount;
                continue;
            }

            logger.info("Job \"{}\" has {} sessions.", job.getJobName(), totalCount);
            if (keepIfOnlyOne && totalCount == 1) {
                continue;
            }

            List<SessionTask> exportSessions = new ArrayList<SessionTask>();

            Iterator<SessionTask> iter = sessions.iterator();
            int left = totalCount;
            while (iter.hasNext() && !(keepIfOnlyOne && left == 1) ) {  // Stop when only one session is left to keep
                SessionTask session = iter.next();
                // Since ids ascend, the first session past the cutoff means all later ones are
                // newer too.
                if (session.getSessionId() > this.latestTime) {
                    // Sessions are sorted, so break here
                    break;
                }
                exportSessions.add(session);
                --left;
            }

            if (! exportSessions.isEmpty()) {
                sessionsToExport.put(jobId, exportSessions);
                int size = exportSessions.size();
                logger.info("{} sessions of job are old than {} days, their logs will be condensed.", size, this.days);
                totalExport += size;
            }
        }

        LogUtil.jobLog(logger, "Sessions number to be condensed: " + totalExport);
    }

    /**
     * Returns true when the deadline stopped the run. Jobless sessions are removed first, without
     * export, counting or deadline checks.
     */
    private boolean condenseLogs(boolean offload) {
        if (this.sessionsWithoutJob != null && ! this.sessionsWithoutJob.isEmpty()) {
            logger.info("There are {} sessions without realted job information, will be removed.", this.sessionsWithoutJob.size());
            for (Map.Entry<Long, SessionTask> entry : this.sessionsWithoutJob.entrySet()) {
                Long sessionId = entry.getKey();
                logDAO.deleteJobLogs(sessionId);
                jobsessionDAO.deleteJobsession(sessionId);
            }
        }

        long lastTime = System.currentTimeMillis();
        this.reportTime = lastTime + reportInterval;
        int parsedCount = 0;
        boolean timeout = false;
        for (Map.Entry<Long, List<SessionTask>> entry : this.sessionsToExport.entrySet()) {
            Long jobId = entry.getKey();
            List<SessionTask> sessionTasks = entry.getValue();

            EndeavourJobDTO job = null;
            if (this.jobMap.containsKey(jobId)) { // Can be null for job deleted
                job = this.jobMap.get(jobId);
            }

            String jobName, jobType;
            // For removed or logically deleted jobs the name and type come from the first session
            // row.
            if (job == null || job.isLogicalDelete()) {
                JobsessionDTO jobSession = sessionTasks.iterator().next().getSession();
                jobName = jobSession.getJobName();
                jobType = jobSession.getType();
            }
            else { // normal jobs
                jobName = job.getJobName();
                jobType = job.getType();
            }
            // Protection sessions are kept and marked parsed instead of deleted, so later runs
            // skip them in getJobAndSessions.
            boolean isProtectionJob = "protection".equalsIgnoreCase(jobType);

            File jobPath = null;

            if (offload) {
                // One folder per job name under the export folder; if it cannot be made, the whole
                // job is skipped and its logs stay.
                jobPath = Paths.get(this.target_dir, jobName).toFile();     // endeavorData\XLogs\IntJob\

                if (jobPath.exists() || jobPath.mkdirs()) {
                    // continue
                }
                else {
                    logger.warn("Faild to create sub log folder for job {}", jobName);
                    // continue to export next job
                    continue;
                }
            }

            logger.info("Start to condense job logs of job ({}), total {} sessions", jobName, sessionTasks.size());
            for (SessionTask sessionTask : sessionTasks) {
                Long sessionId = sessionTask.getSessionId();

                if (offload) {
                    // The session id is read as epoch milliseconds to name the date folder, e.g.
                    // "2017-03-02".
                    String sessionDate = DATEFMT.format(new Date(sessionId));
                    File datePath = Paths.get(jobPath.toString(), sessionDate).toFile();    // endeavorData\XLogs\IntJob\2017-03-02

                    if (datePath.exists() || datePath.mkdir()) {
                        // continue
                    }
                    else {
                        logger.info("Faild to create sub log folder for date {} of job {}", sessionDate, jobName);
                        // continue to export next session
                        continue;
                    }

                    File jsonFile = Paths.get(datePath.toString(), String.valueOf(sessionId) + ".json").toFile(); // endeavorData\XLogs\IntJob\2017-03-02\1501234567007.json
                    try {
                        mapper.writerWithDefaultPrettyPrinter().writeValue(jsonFile, sessionTask);
                    } catch (IOException e) {
                        // Below 10 MiB (10,485,760 bytes) free, break ends this job's sessions
                        // while other jobs still run; any other write failure skips only this
                        // session. Either way its logs are not deleted.
                        if (datePath.getUsableSpace() < 10*1024*1024) { // LESS than 10m
                            logger.error("No enough space on disk");
                            break; // continue to export next job
                        }

                        logger.info("Failed to write session information to file {}", jsonFile, e);
                        continue; // continue to export next session
                    }

                    File csvFile = Paths.get(datePath.toString(), String.valueOf(sessionId) + ".csv").toFile(); // endeavorData\XLogs\IntJob\2017-03-02\1501234567007.csv
                    try {
                        // JSON is written before CSV, so a CSV failure leaves the JSON file behind
                        // while the session's logs are kept.
                        this.logDAO.exportJobLogsToCSV(sessionId, csvFile);
                    } catch (Exception e) {
                        if (datePath.getUsableSpace() < 10*1024*1024) { // LESS than 10m
                            logger.error("No enough space on disk");
                            break; // continue to export next job
                        }

                        logger.info("Failed to write session logs to file {}", csvFile, e);
                        continue; // continue to export next session
                    }
                }

                // Reached only after both files were written, or at once when offload is false.
                this.logDAO.deleteJobLogs(sessionId);

                // Hidden session
                if (isProtectionJob) {
                    markSession(sessionTask);
                }
                else {
                    this.jobsessionDAO.deleteJobsession(sessionId);
                }

                ++parsedCount;

                long curTime = System.currentTimeMillis();
                // Checked after each condensed session; a timeout breaks both this loop and the
                // job loop below.
                timeout = isTimeout(curTime, "Condensed sessions: {0}", parsedCount);
                if (timeout) {
                    break;
                }
            }

            if (timeout) {
                break;
            }
        }

        LogUtil.jobLog(logger, "Total condensed sessions: " + parsedCount);
        return timeout;
    }


    /**
     * Persists the logParsed flag so the session drops out of future condense runs.
     */
    private void markSession(SessionTask sessionTask) {
        sessionTask.session.setLogParsed();
        this.jobsessionDAO.update(sessionTask.session);
    }

    /**
     * Deletes logs whose session id, as returned by getJobLogSessions for null and the cutoff, is
     * not in sessionIdSet. The scan stops at the deadline, and any exception is logged as a
     * warning, with its stack trace at info.
     */
    private void checkAndRemoveOrphanedLogs() {
        LogUtil.jobLog(logger, "Check if there are logs of deleted session...");
        long curTime = System.currentTimeMillis();
        this.reportTime = curTime + reportInterval;
        try {
            List<Long> sessionIdList = this.logDAO.getJobLogSessions(null, this.latestTime);
            if (sessionIdList == null || sessionIdList.isEmpty()) {
                // Nothing found
                LogUtil.jobLog(logger, "No deleted sessions found in job logs");
                return;
            }

            curTime = System.currentTimeMillis();
            this.reportTime = curTime + reportInterval;
            int parsedCount = 0;
            for (Long sessionId : sessionIdList) {
                if (this.sessionIdSet.contains(sessionId)) {
                    // Session exists
                    continue;
                }

                this.logDAO.deleteJobLogs(sessionId);

                ++parsedCount;

                curTime = System.currentTimeMillis();
                if (isTimeout(curTime, "Logs of {0} delete sessions have been removed.", parsedCount)) {
                    break;
                }
            }
            LogUtil.jobLog(logger, String.format("Logs of total %d deleted sessions have been removed.", parsedCount));
        }
        catch (Exception e) {
            String msg = "Get exception when removing orphaned logs. " + e.getLocalizedMessage();
            logger.warn(msg);
            logger.info(msg, e);
        }
    }

    // package-private
    boolean isTimeout(long curTime, String reportFormat, int parsedCount) {
        // Job has run too long time
        if (curTime > this.stopTime) {
            LogUtil.jobLog(logger, "Log condense job has run over " + this.maxRunningMinutes + " minutes, will be stopped.");
            return true;
        }

        if (curTime > this.reportTime) {
            LogUtil.jobLog(logger, MessageFormat.format(reportFormat, parsedCount));

            this.reportTime = curTime + reportInterval;
        }

        return false;
    }

}
