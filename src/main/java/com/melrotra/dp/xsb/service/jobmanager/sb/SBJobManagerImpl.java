/*
 * Manages job sessions on top of Spring Batch: starting, rerunning, resuming, stopping,
 * cancelling, running custom actions on and deleting sessions, each carried out as tasks backed by
 * batch job executions. Public calls do not launch work directly; they record state through the
 * catalog manager and put requests on in-memory queues for tasks, restart executions, stop and
 * cancel requests, and task-end waits. Five @Async loops drain those queues until destroy clears
 * runBackgroundThreads. A session's overall status is derived from its task rows by getXsbStatus.
 * When a task end leaves the session done, its post-processing tasks are queued once before the
 * listener is told that the job ended.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.XSBFailedToLaunchException;
import com.melrotra.dp.xsb.commons.policy.XSBJobAlreadyRunningExeception;
import com.melrotra.dp.xsb.commons.policy.XSBJobExecutorDoesNotExistExcpetion;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotAllowToStartInPendingStateException;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotCancellableException;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotRerunnableException;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotRestartableException;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotStoppableException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.repository.JobCatalogManager;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.dto.TaskDTO;
import com.melrotra.dp.xsb.service.jobmanager.listener.EndeavourJobListener;
import com.melrotra.dp.xsb.service.jobmanager.messages.LogMessages;
import com.melrotra.dp.xsb.service.jobmanager.sb.jdbc.JdbcSbDatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class SBJobManagerImpl implements SBJobManager {
	@SuppressWarnings("rawtypes")
	private static final Logger logger = LoggerFactory.getLogger(SBJobManagerImpl.class);
	
	/**
	 * Minimum pause between rounds of stop retries in autoStopJobs; CANCEL_RETRY_INTERVAL plays
	 * the same part for cancels, and LAUNCH_RETRY_INTERVAL is the pause before requeueing a task
	 * when the thread pool is busy.
	 */
	private static final long STOP_RETRY_INTERVAL = 2000; // 2 secs
	
	private static final long CANCEL_RETRY_INTERVAL = 2000; // 2 secs
	
	private static final long LAUNCH_RETRY_INTERVAL = 2000; // 2 secs
	
	private static final int WAIT_START_INTERVAL = 100; // 0.1 sec
	
	/**
	 * Used only as a modulus in waitForTaskStarted: every 100 polls of 100 ms (about 10 s) a delay
	 * warning is logged. It does not bound the wait.
	 */
	private static final int WAIT_START_COUNT = 100; // 100 * 0.1 sec(s) = 10 secs
	
	private static final int WAIT_COMPLETE_INTERVAL = 500; // 0.5 sec
	
	/**
	 * waitAndProcessTaskEnd polls at most 20 times at 500 ms apart, so a task end that is not seen
	 * within about 10 s makes the task be aborted as hung.
	 */
	private static final int WAIT_COMPLETE_COUNT = 20; // 20 * 0.5 sec(s) = 10 secs;
	
	/**
	 * Compared with the class name of caught exceptions; a match means "retry" instead of "abort"
	 * in waitAndProcessTaskEnd and launchTask.
	 */
	private static final String JDBC_CONNECTION_EXEPTION = "org.springframework.jdbc.CannotGetJdbcConnectionException";
	
	/**
	 * Written to each job record that updateJobsessionStatus repairs at startup; ACTIVE is one of
	 * the two conditions that select a job for that repair.
	 */
	private static final String JOB_STATUS_IDLE = "IDLE";

	private static final String JOB_STATUS_ACTIVE = "ACTIVE";
	
	/**
	 * Keys in the start parameter map. subaction selects rerun when its value equals "rerun"
	 * ignoring case, jobsession names an explicit session to rerun, subpolicytype picks among
	 * rerunnable sessions (BACKUP when absent), and actionname is copied from the rerun session's
	 * own params.
	 */
	private static final String JOB_SUBACTION = "subaction";
	private static final String JOB_ACTIONNAME = "actionname";
	private static final String JOB_RERUN = "rerun";
	private static final String JOB_SESSION = "jobsession";
	private static final String JOB_SUBPOLICYTYPE = "subpolicytype";
	private static final String JOB_BACKUP = "BACKUP";

	// only one job manager instance may be initialized
	private static boolean initialized = false;
	/**
	 * Static lock, so the check-and-set of the static initialized flag is atomic across all
	 * instances of this class.
	 */
	private static Object initLockObj = new Object();

	private Object catalogCompletedObjects = new Object();
	private Map<String, Object> contextPropertiesMap = new HashMap<String, Object>();
	
	private EnumMessageSource messageResource;
	private JobOperator taskOperator;
	private JobExplorer taskExplorer;
	private JobRegistry taskRegistry;
	/**
	 * Launcher for normal task starts. stoppingTaskLauncher launches queued tasks of sessions with
	 * a pending stop request, and cancellingTaskLauncher does the same for sessions with a pending
	 * cancel request.
	 */
	private JobLauncher taskLauncher;
	private JobLauncher stoppingTaskLauncher;
	@Autowired
	@Qualifier("backgroundJobLauncher")
	private JobLauncher cancellingTaskLauncher;
	/**
	 * Its active count compared with its core size decides, in autoRunQueuedTasks, whether a
	 * queued task may be launched now or must wait LAUNCH_RETRY_INTERVAL.
	 */
	@Autowired
	@Qualifier("asyncTaskExecutor")
	private ThreadPoolTaskExecutor sbThreadPool;
	private EndeavourJobListener xsbJobListener;
	private JobCatalogManager catalogManager;
	private LogDAO logDAO;
	private JobsessionDAO jobsessionDAO;
	private EndeavourJobDAO endeavourJobDAO;
	/**
	 * Default per-session limit on tasks running on distinct resources, used by canStartNewTask
	 * when the job's options give no positive maxThreads.
	 */
	private Integer threadsPerEndeavourJob;

	/**
	 * Tasks created by addTask and waiting to launch. Only autoRunQueuedTasks takes from it, and
	 * it puts back the tasks it cannot launch yet, so order is not strictly FIFO.
	 */
	private LinkedBlockingQueue<JobTaskParameters> taskQueue = new LinkedBlockingQueue<JobTaskParameters>();
	/**
	 * Executions to restart through JobOperator. resume and retrying task ends add to it;
	 * autoRunQueuedRestartTasks consumes it.
	 */
	private LinkedBlockingQueue<JobExecution> restartTaskQueue = new LinkedBlockingQueue<JobExecution>();
	/**
	 * Stop requests queued by stop. Requests whose attempt has not finished are moved to
	 * runningJobsForStopRetry and returned here after STOP_RETRY_INTERVAL. While a request sits in
	 * either collection, the session counts as stopping for task launching.
	 */
	private LinkedBlockingQueue<SBJobActionRequest> runningJobsForStop = new LinkedBlockingQueue<SBJobActionRequest>();
	private Set<SBJobActionRequest> runningJobsForStopRetry = Collections.newSetFromMap(new ConcurrentHashMap<SBJobActionRequest, Boolean>());
	
	private LinkedBlockingQueue<SBJobActionRequest> runningJobsForCancel = new LinkedBlockingQueue<SBJobActionRequest>();
	private Set<SBJobActionRequest> runningJobsForCancelRetry = Collections.newSetFromMap(new ConcurrentHashMap<SBJobActionRequest, Boolean>());
	

	/**
	 * Task-end notifications from requestProcessTaskEnd, handled one at a time by
	 * autoDetectTaskEnd.
	 */
	private LinkedBlockingQueue<WaitTaskEndRequest> waitTaskEndQueue = new LinkedBlockingQueue<WaitTaskEndRequest>();
	/**
	 * Ids of sessions whose post-processing tasks have been queued. On the next done detection the
	 * id is removed and the listener is told the job ended, so post-processing is queued at most
	 * once per done cycle.
	 */
	private Set<Long> postProcessJobs = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

	/**
	 * volatile so the background loops on pool threads see the write made by destroy.
	 */
	private volatile boolean runBackgroundThreads = true;
	private JdbcSbDatabaseManager sbdb;


	public LogDAO getLogDAO() {
		return logDAO;
	}

	@Autowired
	public void setLogDAO(LogDAO logDAO) {
		this.logDAO = logDAO;
	}

	/**
	 * Runs catalogManager.abortAll before updateJobsessionStatus, so the job summaries are rebuilt
	 * from the session states left by that call.
	 */
	public void _init() {
		
		initMessageResources();

		logger.info("Configure spring batch to use asynchronous thread pool with size " + sbThreadPool.getPoolSize() + " and maximum size "
				+ sbThreadPool.getMaxPoolSize() + " and core size " + sbThreadPool.getCorePoolSize());
		logger.info("Default limit threads per job: " + threadsPerEndeavourJob);

		// Fix the jobsessions left in abnormal states by an unexpected shutdown
		catalogManager.abortAll();
		updateJobsessionStatus();
		
	}

	@PostConstruct
	public void init() {
		// The flag is set only after _init returns. If _init throws, initialized stays false and a
		// later init may try again; a second successful instance is refused.
		synchronized (initLockObj) {
			if (initialized) {
				throw new XSBException("There is already a job manager instance...");
			}
			_init();
			initialized = true;
		}
	}
	
	/**
	 * Repairs the job records after a restart. Each job that is ACTIVE or whose last session
	 * status is RUNNING gets its newest started session copied in as last session, and the job is
	 * set to IDLE.
	 */
	private void updateJobsessionStatus() {
		List<EndeavourJobDTO> jobs = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job : jobs) {
			boolean checkStatus = false;
			if (job.getStatus() != null && job.getStatus().equals(JOB_STATUS_ACTIVE)) {
				checkStatus = true;
			}
			if (job.getLastSessionStatus() != null && job.getLastSessionStatus().equals(XSBStatus.RUNNING.name())) {
				checkStatus = true;
			}

			if (checkStatus) { 
				JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
				// The criteria select at most one session of this job, newest start first.
				// Unstarted sessions are excluded, while uncompleted ones are kept.
				sc.setJobOnly();
				sc.setExclUncompleted(false);
				sc.setExclUnstarted(true);
				sc.setJobs(Arrays.asList(job.getId().toString()));
				sc.setSortCriteria(Arrays.asList(new SortCriteria(JobsessionSearchCriteria.SortableField.start.name(), SortCriteria.SortOrderType.DESCENDING)));
				sc.setRequestCount(1);
				List<JobsessionDTO> sessions = jobsessionDAO.searchJobsessions(sc).getCurrentPage();
				for (JobsessionDTO sess : sessions) {
					try {
						// Cleared on the loaded DTO before it is handed to updateLastJobsession.
						sess.setRunUserCtx(null);
						sess.setContextProperties(null);
						sess.setPolicySnapshot(null);
						EndeavourJobDTO jobUpdate = new EndeavourJobDTO();

						jobUpdate.updateLastJobsession(sess);
						jobUpdate.updateStatus(JOB_STATUS_IDLE);
						if (sess.getStatus() != null) {
							// A FAILED session whose results say CANCELLED or ABORTED is reported
							// with that status. For example, status FAILED with results ABORTED
							// gives ABORTED, and any other status is copied as it is.
							if (sess.getStatus().equals(XSBStatus.FAILED.name()) && sess.getResults()!= null && sess.getResults().equals(XSBStatus.CANCELLED.name())){
								jobUpdate.updateLastSessionStatus(XSBStatus.CANCELLED.name());
							} else if (sess.getStatus().equals(XSBStatus.FAILED.name()) && sess.getResults()!= null && sess.getResults().equals(XSBStatus.ABORTED.name())){
								jobUpdate.updateLastSessionStatus(XSBStatus.ABORTED.name());
							} else{
								jobUpdate.updateLastSessionStatus(sess.getStatus());
							}
						}
						endeavourJobDAO.update(Long.valueOf(job.getId().longValue()), jobUpdate);
					} catch (Exception e) {
						logger.warn("Problem in updating job session status, reason: ", e);
					}
				}
			}
		}
	}

	/**
	 * Builds the message source used for all localized log and exception texts in this class. It
	 * is loaded with this class's loader from the Messages and LogMessages bundles.
	 */
	private void initMessageResources() {
		messageResource = new EnumResourceBundleMessageSource();
		((EnumResourceBundleMessageSource)messageResource).setBundleClassLoader(getClass().getClassLoader());
		((EnumResourceBundleMessageSource) messageResource).setBasenames(new Class[]{Messages.class, LogMessages.class});
		logger.info("Initialized Message Resource Bundles");
	}
	
	/**
	 * Passes each session found with RUNNING to resume, marked as an internal trigger. resume
	 * rejects sessions whose stored status does not qualify, and such rejections are only logged.
	 */
	@SuppressWarnings("unchecked")
	public void resumeAllRunningJobs() {
		List<String> runningStatus = new ArrayList<String>();
		runningStatus.add(XSBStatus.RUNNING.name());
		List<JobsessionDTO> runningJobsessions = catalogManager.listJobsessionsByJobStatuses(runningStatus);
		for (JobsessionDTO session : runningJobsessions) {
			Long jobsessionId = session.getSessionId();
			try {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("internalJobTrigger", Boolean.TRUE);
				resume(jobsessionId, paramMap);
			} catch (Exception e) {
				logger.warn("Problem in resuming jobs, reason: ", e);
			}
		}
	}
	
	/**
	 * Each loop checks the flag only after its blocking take returns an item or is interrupted, so
	 * an idle loop keeps waiting until then.
	 */
	@PreDestroy
	public void destroy() {
		runBackgroundThreads = false;
	}

	/**
	 * True only when the job's launch mode is MULTIPLEINSTANCE; missing options count as single
	 * instance. isSingleInstanceRestartSupported below applies the same rule to
	 * SINGLEINSTANCE_RESTART.
	 */
	private boolean isMultipleInstanceSupported(String jobId) {

		boolean bResult = false;
		JobOptions jobOptions = xsbJobListener.getJobExecutorForJobId(jobId).getJobOptions();
		if (jobOptions != null) {
			bResult = JobOptions.LaunchMode.MULTIPLEINSTANCE.equals(jobOptions.getLaunchMode());
		}
		return bResult;
	}

	private boolean isSingleInstanceRestartSupported(String jobId) {

		boolean bResult = false;
		JobOptions jobOptions = xsbJobListener.getJobExecutorForJobId(jobId).getJobOptions();
		if (jobOptions != null) {
			bResult = JobOptions.LaunchMode.SINGLEINSTANCE_RESTART.equals(jobOptions.getLaunchMode());
		}
		return bResult;
	}
	

	/**
	 * @param jobId
	 *            - endeavour job id
	 * @param params
	 *            - job session parameter map
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Long start(String jobId, Map<String, Object> params) {
		Long sessionId = null;
		boolean isPending = false;
		List<JobsessionDTO> liveJobsessions = new ArrayList<JobsessionDTO>();
		List<Long> pendingJobsessions = null;
		boolean rerun = false;
		String subAction = null;
		String subPolicyType = null;
		String id = null;
		// params may be null; then there is no rerun, and the first task gets a fresh map holding
		// only jobId.
		if (params != null) {
			subAction = (String) params.get(JOB_SUBACTION);
			subPolicyType = (String) params.get(JOB_SUBPOLICYTYPE);
			id = (String) params.get(JOB_SESSION);
		}
		if (subAction != null && (subAction.compareToIgnoreCase(JOB_RERUN) == 0)) {
			rerun = true;
			logger.info("SBJobManager rerun job.");
		} else {
			logger.info("SBJobManager start job.");
		}
		JobsessionDTO jobsession = null;
		boolean rerunnable = false;
		if (rerun) {
			// Without an explicit session id, the first rerunnable session of this job and sub
			// policy type is taken. A lookup error is printed and leaves id null, which ends in
			// XSBJobNotRerunnableException.
			if (id == null) {
				try {
					if (subPolicyType == null) {
						// default sub policy type
						subPolicyType = JOB_BACKUP;
					}
					List<JobsessionDTO> sessions = jobsessionDAO.getRerunnableJobsessions(jobId, subPolicyType);
					if (sessions.size() > 0) {
						jobsession = sessions.get(0);
						id = jobsession.getSessionId().toString();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else {
				jobsession = jobsessionDAO.getJobsession(Long.parseLong(id));
				id = jobsession.getSessionId().toString();
			}
			if (id == null) {
				throw new XSBJobNotRerunnableException(null);
			}
			if (params == null) {
				params = new HashMap<String, Object>();
			}
			// The session id and its own sub policy type are written back into params, so the
			// listener and the first task see the session actually being rerun.
			subPolicyType = jobsession.getSubPolicyType();
			rerunnable = jobsession.isRerunnable();
			params.put(JOB_SESSION, id);
			params.put(JOB_SUBPOLICYTYPE, subPolicyType);
		}
		
		// A session that was found still has to report itself rerunnable.
		if (rerun && !rerunnable) {
			XSBException ex = null;
			ex = new XSBJobNotRerunnableException(jobsession.getJobName());
			ex.setParams(new Object[] { jobsession.getJobName() });
			throw ex;
		}
		
		// Single-instance path: a pending session of this job is looked for first, and only when
		// none exists a running one.
		if (!isMultipleInstanceSupported(jobId)) {
			
			JobsessionDTO existing = getJobsessionWithStatuses(new JobsessionStatus().getPendingStatuses(), jobId);
			if (existing != null) {
				isPending = true;
			} else {
				existing = getJobsessionWithStatus(XSBStatus.RUNNING, jobId);
			}
			
			// The new session is created before the duplicate check. When the start is then
			// refused, that session is still marked started and ended ABORTED, so the refusal
			// appears in its history.
			if (rerun) {
				sessionId = xsbJobListener.rerunEndeavourJobsession(jobsession, params);
			} else {
				sessionId = xsbJobListener.createEndeavourJobsession(jobId, params);
			}
			
			if (existing != null) {
				XSBException e = null;
				// A running duplicate always refuses the start. A pending duplicate refuses it
				// unless the mode is SINGLEINSTANCE_RESTART; in that case no exception is made and
				// the pending sessions are resumed further down.
				if (!isPending) {
					e = new XSBJobAlreadyRunningExeception(existing.getJobName());
					e.setParams(new Object[]{existing.getJobName()});
				} else if ( !isSingleInstanceRestartSupported(jobId) ){
					e = new XSBJobNotAllowToStartInPendingStateException(existing.getJobName());
					e.setParams(new Object[]{existing.getJobName()});
				}

				if (e != null) {
	
					// Log the duplicate job message
					JobsessionDTO endDTO = new JobsessionDTO();
					endDTO.setSessionId(sessionId);
					// The start (or restart) is recorded before jobsessionEnded, so the ABORTED
					// session has a start as well as an end.
					if (rerun) {
						catalogManager.jobsessionRestarted(endDTO);
					} else {
						catalogManager.jobsessionStarted(endDTO);
					}
					endDTO.setStatus(XSBStatus.ABORTED.name());
					endDTO.setMessage(e.getClass().getName());
					endDTO.setResults("Another session is already running or waiting");
						
					// Log the duplicate job message to job log file
					if (sessionId != null) {
							
						LogDTO dto = new LogDTO();
						Date now = new Date();
						dto.setType(XSBMessageType.INFO.name());
						dto.setCategory(XSBCategory.NONSERVICE.name());
						dto.setName("DUPLICATE_INSTANCE");
						dto.setJobsessionId(sessionId);
						dto.setJobId(Long.valueOf(jobId));
						dto.setPolicyId(jobId);
						dto.setJobsessionTaskId(1L);
						dto.setModName(getClass().getName());
						dto.setLogClass("JOB");
						dto.setLogTime(now);
						dto.setCreationTime(now);
						dto.setMessage("Another session is already running or waiting.");
						
						// The job log entry is written only when a LogDAO was injected. A failed
						// write is logged, and the refusal still goes ahead.
						if(logDAO!=null){
							try {
								logDAO.addJobLog(dto);
							} catch (Exception x){
				            	logger.warn("Failed to add job log, reason: ", x);
				            }
						}
					}
		
					catalogManager.jobsessionEnded(endDTO);
					throw e;
				}
			}
			
		} else {

			// Multiple instance launch mode: collect the live job sessions of the job
			liveJobsessions.addAll(catalogManager.listJobsessionsByJobStatuses(jobId, new JobsessionStatus().getLiveStatuses()));
			
			if (rerun) {
				sessionId = xsbJobListener.rerunEndeavourJobsession(jobsession, params);
			} else {
				sessionId = xsbJobListener.createEndeavourJobsession(jobId, params);
			}
		}

		// get and add action name
		if (rerun) {
			// On rerun, params is non-null here, since the rerun branch above created it when
			// needed.
			Map<String, Object> p = jobsession.getParams();
			if (p != null) {
				Object actName = p.get(JOB_ACTIONNAME);
				if (actName != null) {
					params.put(JOB_ACTIONNAME, actName);
				}
			}
		}
		
		// Reached only when a pending duplicate was allowed. Every pending session of the job is
		// resumed, and their ids go to the first task as pendingJobsessions.
		if (isPending && isSingleInstanceRestartSupported(jobId)) {
			// resume the pending job sessions of this job
			pendingJobsessions = getJobsessionIdsWithStatuses(new JobsessionStatus().getPendingStatuses(), jobId);
			for (Long jobsessionId : pendingJobsessions) {
				try {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("internalJobTrigger", Boolean.TRUE);
					resume(jobsessionId, paramMap);
				} catch (Exception e) {
					logger.warn("Problem in resuming job session " + jobsessionId + ", reason: ", e);
				}
			}
		}

		// Start the job by queuing its first task
		try{
			Map<String, Object> paramMap = null;
			if (null !=  params ) {
				// Works on a copy, so the caller's map is not changed. The TRIGGER put makes the
				// key present, mapped to null when the caller gave none.
				paramMap = new HashMap<String, Object>(params);
				paramMap.put("TRIGGER", params.get("TRIGGER"));
			} else {
				paramMap = new HashMap<String, Object>();
			}

			paramMap.put("jobId", jobId);
			
			if (pendingJobsessions != null ) {
				paramMap.put("pendingJobsessions", pendingJobsessions);
			}
			
			logger.info("job-params=" + paramMap.toString());
			
			JobTaskParameters taskparams = xsbJobListener.createFirstTask(sessionId, paramMap, liveJobsessions);
			if (rerun) {
				// The rerun marker makes addTask create a new task row even when one already
				// exists for this resource id.
				taskparams.getParameters().put(JOB_SUBACTION, JOB_RERUN);
				// reset the last task and end of the rerun jobsession
				try{
					// Sets the rerun session's last task to its current task count and resets its
					// end to Long.MAX_VALUE. getXsbStatus then ignores the old tasks: with a task
					// count of 5, tasks 1 to 5 are skipped and only the rerun's new tasks decide
					// the status.
					Long lastTask = jobsession.getTaskCount();
					JobsessionDTO update = new JobsessionDTO();
					update.updateLastTask(lastTask);
					update.updateEnd(Long.MAX_VALUE);
					jobsessionDAO.updateJobsession(jobsession.getSessionId(),0L,update );
				} catch (Exception e){
					// ignored
				}

				try{
					jobsessionDAO.resetRerunnableJobsessions(jobsession.getJobId(), jobsession.getSubPolicyType());
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
			// The task is only queued here; autoRunQueuedTasks launches it later, so the returned
			// id does not mean the job is already running.
			addTask(taskparams);
		}
		catch(Exception e){
			logger.error("Problem in adding task, reason: ", e);
			
			// Log the message
			JobsessionDTO endDTO = new JobsessionDTO();
			endDTO.setSessionId(sessionId);
			if (rerun) {
				catalogManager.jobsessionRestarted(endDTO);
			} else {
				catalogManager.jobsessionStarted(endDTO);
			}
			endDTO.setStatus(XSBStatus.FAILED.name());
			endDTO.setMessage(e.getClass().getName());
			String reason = messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_JOB_FAILED, new Object[]{e.getMessage()});
			endDTO.setResults(reason);
			catalogManager.jobsessionEnded(endDTO);
		}
		return sessionId;
	}

	/**
	 * Scans every session in the given status and returns the first one of this job, or null.
	 */
	private JobsessionDTO getJobsessionWithStatus(XSBStatus status, String jobId) {
		List<JobsessionDTO> running = catalogManager.listJobsessionByStatus(status);
		for (JobsessionDTO session : running) {
			if (session.getJobId().equals(jobId)) {
				return session;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first listed session whose job id matches, or null. Sessions without a job id
	 * are skipped.
	 */
	private JobsessionDTO getJobsessionWithStatuses(List<String> statusList, String jobId) {
		List<JobsessionDTO> running = catalogManager.listJobsessionsByJobStatuses(jobId, statusList);
		for (JobsessionDTO session : running) {
			if (session.getJobId() != null && session.getJobId().equals(jobId)) {
				return session;
			}
		}
		return null;
	}
	
	/**
	 * Collects the ids of all listed sessions of this job; the list is empty when there are none.
	 */
	private List<Long> getJobsessionIdsWithStatuses(List<String> statusList, String jobId) {
		List<JobsessionDTO> running = catalogManager.listJobsessionsByJobStatuses(jobId, statusList);
		List<Long> ids = new ArrayList<Long>();
		for (JobsessionDTO session : running) {
			if (session.getJobId().equals(jobId)) {
				ids.add(session.getSessionId());
			}
		}
		return ids;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public XSBStatus getXsbStatus(Long sessionId) {
		
		// If the session cannot be read, lastTask stays 0 and every task counts.
		Long lastTask = 0L;
		try {
			JobsessionDTO jobsession = jobsessionDAO.getJobsession(sessionId);
			lastTask = jobsession.getLastTask();
		} catch (Exception e) {}
		List<TaskDTO> tasks = catalogManager.listTasks(sessionId);
		MultiValueMap weightBins = new MultiValueMap();
		MultiValueMap lightBins = new MultiValueMap();
		for (TaskDTO task : tasks) {
			// skip the tasks up to the recorded last task of the jobsession
			if (lastTask != 0 && lastTask >= task.getTaskId()) {
				continue;
			}
			// A single running task makes the whole session RUNNING at once, without binning the
			// rest.
			if (task.getStatus().equals(XSBStatus.RUNNING.name())) {
				return XSBStatus.RUNNING;
			}
			// Tasks of weight 0 are "light"; all others, including tasks with no weight, count as
			// weighted.
			if (task.getWeight() != null && task.getWeight().intValue() == 0) {
				lightBins.put(task.getStatus(), task);
			} else {
				weightBins.put(task.getStatus(), task);
			}
		}
		
		// With no weighted tasks the light result is final. An empty session gives taskCount 0, so
		// done is true and all-skipped matches: the result is SKIPPED.
		XSBStatus lightStatus = getXsbStatus(lightBins, lightBins.totalSize());
		if (weightBins.isEmpty()) {
			return lightStatus;
		}
		// Light tasks join the weighted ones only when their own result is not COMPLETED. For
		// example, two weighted COMPLETED and one light FAILED give light status FAILED; the three
		// tasks then have 2 completed and 1 failed, which gives PARTIAL.
		if (!lightBins.isEmpty() && lightStatus != XSBStatus.COMPLETED) {
			weightBins.putAll(lightBins);
		}
		return getXsbStatus(weightBins, weightBins.totalSize());
	}
	
	/**
	 * Maps the status counts of taskCount tasks to one session status. The session is done only
	 * when every task is in a terminal bin. Otherwise the result is WAITING if all tasks wait,
	 * else RUNNING.
	 */
	private XSBStatus getXsbStatus(MultiValueMap bins, int taskCount) {
		int nCompleted = bins.size(XSBStatus.COMPLETED.name());
		int nFailed = bins.size(XSBStatus.FAILED.name());
		int nStopped = bins.size(XSBStatus.STOPPED.name());
		int nSkipped = bins.size(XSBStatus.SKIPPED.name());
		int nWaiting = bins.size(XSBStatus.WAITING.name());
		int nAborted = bins.size(XSBStatus.ABORTED.name());
		int nPartial = bins.size(XSBStatus.PARTIAL.name());
		int nCancelled=bins.size(XSBStatus.CANCELLED.name());
		int nSuspended=bins.size(XSBStatus.SUSPENDED.name());
		boolean done = taskCount == (nCompleted + nFailed + nSuspended + nStopped + nCancelled + nSkipped + nAborted + nPartial);
		XSBStatus jobStatus = taskCount == nWaiting ? XSBStatus.WAITING : XSBStatus.RUNNING;
		if (done) {
			// When done, the status is picked in a fixed priority. All skipped gives SKIPPED;
			// completed plus skipped equal to all gives COMPLETED; then any aborted, stopped,
			// cancelled or suspended task decides, in that order; all failed or skipped gives
			// FAILED; anything else stays PARTIAL. Example: one completed, one stopped and one
			// aborted task give ABORTED.
			jobStatus = XSBStatus.PARTIAL;
			if (taskCount == nSkipped) {
				jobStatus = XSBStatus.SKIPPED;
			} else if (taskCount == nCompleted + nSkipped) {
				jobStatus = XSBStatus.COMPLETED;
			} else if (nAborted > 0) {
				jobStatus = XSBStatus.ABORTED;
			} else if (nStopped > 0) {
				jobStatus = XSBStatus.STOPPED;
			} 
			else if(nCancelled>0){
				jobStatus = XSBStatus.CANCELLED;
			}
			else if(nSuspended>0){
				jobStatus = XSBStatus.SUSPENDED;
			}
			else if (taskCount == nSkipped + nFailed) {
				jobStatus = XSBStatus.FAILED;
			}
		}
		return jobStatus;
	}
	
	
	/** 
	 * 1) If the job does not qualify for stop, throw XSBJobNotStoppableException
	 * 2) Otherwise set the job status to "stopping" and put the job in the stop queue and return
	 */
	@Override
	public void stop(Long sessionId, Map<String, Object> params) {
		
		// Uses the status derived from the tasks, not the stored session status. The session is
		// marked STOPPING before the request is queued, and autoStopJobs does the actual stopping.
		XSBStatus currentStatus = getXsbStatus(sessionId);

		if (!qualifyForStop(currentStatus)) {
			String reason =  messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_NOT_FOR_STOP, new Object[]{sessionId, currentStatus.name().toLowerCase()});
			throw new XSBJobNotStoppableException(reason);
		}
		logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.STOP_POLICY, new Object[] { sessionId.toString() }));
		JobsessionDTO jobsession = new JobsessionDTO();
		jobsession.setSessionId(sessionId);
		jobsession.setStatus(XSBStatus.STOPPING.name());
		catalogManager.jobsessionUpdated(jobsession);
		runningJobsForStop.add(new SBJobActionRequest(sessionId, params));
	}
	
	/**
	 * Stop a queued stopping job
	 */
	private boolean stopQueuedJob(SBJobActionRequest actionReq) {
		
		// Asks every execution still STARTED or STARTING to stop: through its registered executor
		// when a resource id is found, otherwise through JobOperator. Errors on one execution are
		// logged and the loop goes on.
		boolean jobStopped = false;
		try {
			List<JobExecution> tasks = getJobExecutions(actionReq.getSessionId());
			for (JobExecution t : tasks) {
				JobExecution sbjob = taskExplorer.getJobExecution(t.getId());
				if (!sbjob.getStatus().equals(BatchStatus.STARTED) && !sbjob.getStatus().equals(BatchStatus.STARTING)) {
					continue;
				}
				try {
					logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.STOP_JOB, new Object[]{JobmanUtil.findResourceId(t)}));
					String storeId = JobmanUtil.findResourceId(sbjob);
					if(storeId!=null)
						((TaskExecutor)ExecutorContainer.getExecutor(storeId)).stop(actionReq.getParams());
					else
						taskOperator.stop(t.getId());
				} catch (Exception e) {
					logger.warn("Problem in stopping job, reason: ", e);
				}
			}
			// The stop counts as done once the derived status no longer qualifies for stop.
			// Otherwise false is returned and autoStopJobs retries later.
			jobStopped = !qualifyForStop(getXsbStatus(actionReq.getSessionId()));
		} catch (Exception e) {
			String msg = "Failed to stop jobsession " + actionReq.getSessionId();
			logger.error(msg, e);
		}
		// Mark the jobsession stopped if it is still in stopping state
		if (jobStopped && catalogManager.readJobsession(actionReq.getSessionId()).getStatus().equals(XSBStatus.STOPPING.name())) {
			JobsessionDTO jobsession = new JobsessionDTO();
			jobsession.setSessionId(actionReq.getSessionId());
			jobsession.setStatus(XSBStatus.STOPPED.name());
			catalogManager.jobsessionUpdated(jobsession);
		}
		return jobStopped;
	}
	

	/**
	 * Each task's tracking id is read as a Spring Batch execution id. Tasks without one, and ids
	 * with no stored execution, are skipped.
	 */
	private List<JobExecution> getJobExecutions(Long sessionId) {
		List<TaskDTO> tasks = catalogManager.listTasks(sessionId);
		List<JobExecution> jobExecutions = new ArrayList<JobExecution>(tasks.size());
		for (TaskDTO task : tasks) {
			if (task.getTrackingId() == null) {
				continue;
			}
			Long executionId = Long.parseLong(task.getTrackingId());
			try {
				JobExecution je = taskExplorer.getJobExecution(executionId);
				if (je == null) {
					continue;
				}
				jobExecutions.add(je);
			} catch (Exception e) {
				logger.error("Problem in getting job execution list, reason: ", e);
			}
		}
		return jobExecutions;
	}
	
	
	/**
	 * Every status except COMPLETED, STOPPED, FAILED, PARTIAL and ABORTED qualifies, so WAITING,
	 * SKIPPED and CANCELLED do too. The same test decides afterwards whether a stop has taken
	 * effect.
	 */
	private boolean qualifyForStop(XSBStatus sbjs) {
		if (sbjs == XSBStatus.COMPLETED || sbjs == XSBStatus.STOPPED || sbjs == XSBStatus.FAILED || sbjs == XSBStatus.PARTIAL || sbjs == XSBStatus.ABORTED) {
			return false;
		} 
			return true;
	}
	
	/**
	 * Same rule as qualifyForStop, with CANCELLED in place of STOPPED among the excluded statuses.
	 */
	private boolean qualifyForCancel(XSBStatus sbjs) {
		if (sbjs == XSBStatus.COMPLETED || sbjs == XSBStatus.CANCELLED || sbjs == XSBStatus.FAILED || sbjs == XSBStatus.PARTIAL || sbjs == XSBStatus.ABORTED) {
			return false;
		} 
			return true;
	}
	
	
	/**
	 * Checked against the stored session status from getXSBStatusForJob, not against the status
	 * derived from the tasks.
	 */
	private boolean qualifyForResume(XSBStatus sbjs) {
		if (sbjs == XSBStatus.STOPPED || sbjs == XSBStatus.FAILED || sbjs == XSBStatus.PARTIAL || sbjs == XSBStatus.PENDING) {
			return true;
		} 
		// Other status are not allowed to resume:
		// * COMPLETED
		// * ABORTED
		// * SKIPPED
		// * RUNNING
		// * WAITING
		// * STOPPING
		// * UNKNOWN
		return false;
	}
	/**
	 * A null session, a null status or a name the enum does not know all give UNKNOWN, because
	 * every failure inside the try is caught.
	 */
	private XSBStatus getXSBStatusForJob(Long sessionId){
		JobsessionDTO dto = catalogManager.readJobsession(sessionId);
		XSBStatus xsbStatus;
		try{
			xsbStatus = XSBStatus.valueOf(dto.getStatus());
		} catch (Exception e){
			xsbStatus = XSBStatus.UNKNOWN;
		}
		return xsbStatus;
	}
	
	@Override
	public void resume(Long sessionId, Map<String, Object> params) {
		
		XSBStatus currentStatus = getXSBStatusForJob(sessionId);
		logger.info("RESUME EVENT :"+sessionId+" Current Status :" + currentStatus.toString());
		if (!qualifyForResume(currentStatus)) {
			String reason =  messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_NOT_FOR_RESTART, new Object[]{sessionId, currentStatus.name().toLowerCase()});
			throw new XSBJobNotRestartableException(reason);
		}

		logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESUME_POLICY, new Object[] { sessionId }));
		// A session with no stored executions returns quietly, with no reload.
		List<JobExecution> jobs = getJobExecutions(sessionId);
		if (jobs.isEmpty()) {
			return;
		}
		Map<String, Object> inputParams;
		if(params==null){
			inputParams = new HashMap<String, Object>();
		}
		else{
			inputParams = new HashMap<String, Object>(params);
		}
		inputParams.put("JOBSessionTaskList", jobs);
		// The listener reloads the session with its executions and may return extra tasks. Those
		// tasks and the executions are queued only if the stored status after the reload is
		// WAITING.
		List<JobTaskParameters> additionalTasks = xsbJobListener.reloadEndeavourJobsession(sessionId, inputParams);
		currentStatus = getXSBStatusForJob(sessionId);
		logger.info("AFter reload :"+sessionId+" Current Status :" + currentStatus.toString());
		if(currentStatus.equals(XSBStatus.WAITING)){
			if (additionalTasks != null) {
				for (JobTaskParameters tasks : additionalTasks) {
					logger.info("AFter reload :"+sessionId+" Adding tasks :" + tasks.getResourceId());
					addTask(tasks);
				}
			}
			synchronized (restartTaskQueue) {
				// Every execution is queued, but restartTask restarts only those STOPPED or
				// FAILED; the rest are consumed without action.
				restartTaskQueue.addAll(jobs);
			}
		}

	}
	
	@Override
	@Async
	public void autoRunQueuedTasks() {
		// Holds tasks skipped during a stop or cancel pass. They are put back on taskQueue before
		// the next task is handled.
		LinkedList<JobTaskParameters> taskQueueForRetry = new LinkedList<JobTaskParameters>();
		while (runBackgroundThreads) {
			try {
				JobTaskParameters jp = taskQueue.take();
				if (!taskQueueForRetry.isEmpty()) {
					taskQueue.addAll(taskQueueForRetry);
					taskQueueForRetry.clear();
				}
				// While any stop is pending, the whole queue is drained. Tasks of stopping
				// sessions launch at once on stoppingTaskLauncher, and the rest go back in order.
				// Example: with queue [A of a stopping session, B], A is launched, B is put back,
				// and take returns B.
				if (hasStoppingJob()) {
					// Even when there is stopping job, go through the entire queue 
					// to avoid blocking by job waiting for resource to be freed
					while (jp != null) {
						if (isJobStopping(jp.getJobsessionId())) {
							launchTask(stoppingTaskLauncher, jp);
						} else {
							taskQueueForRetry.add(jp);
						}
						jp = taskQueue.poll();
					}
					taskQueue.addAll(taskQueueForRetry);
					taskQueueForRetry.clear();
					// After a full drain, poll has returned null, so take blocks until a task is
					// available again; that may be one that was just put back.
					if (jp == null) {
						jp = taskQueue.take();
					}
				}
				// Same drain as for stops, on cancellingTaskLauncher, for sessions with a pending
				// cancel request.
				if (hasCancellingJob()) {
					// Even when there is cancelling job, go through the entire queue 
					// to avoid blocking by job waiting for resource to be freed
					while (jp != null) {
						if (isJobCancelling(jp.getJobsessionId())) {
							launchTask(cancellingTaskLauncher, jp);
						} else {
							taskQueueForRetry.add(jp);
						}
						jp = taskQueue.poll();
					}
					taskQueue.addAll(taskQueueForRetry);
					taskQueueForRetry.clear();
					if (jp == null) {
						jp = taskQueue.take();
					}
				}
				// A task is launched only while fewer threads are active than the pool's core
				// size. A task that canStartNewTask refuses goes to the tail of the queue.
				if (sbThreadPool.getActiveCount() < sbThreadPool.getCorePoolSize()) {
					if (!startQueuedTask(jp)) {
						// Requeue the task that could not be started yet
						taskQueue.add(jp);
					}
				} else {
					// Throttle the speed to retry because the task executors are not
					// available to run any new task
					Thread.sleep(LAUNCH_RETRY_INTERVAL);
					taskQueue.add(jp);
				}
			} catch (InterruptedException e) {
				logger.debug("Wait to get next queued task interrupted. Continue.");
			} catch (Exception e) {
				logger.error("Problem in running queued tasks, reason: ", e);
			}
		}
	}
	
	@Override
	@Async
	public void autoRunQueuedRestartTasks() {
		while (runBackgroundThreads) {
			try {
				JobExecution je = restartTaskQueue.take();
				// A restart that was not consumed goes to the tail of the queue at once, with no
				// pause.
				if (je != null && !restartQueuedTask(je)) {
					try {
						restartTaskQueue.add(je);
					} catch (Exception e) {
						JobTaskParameters p = JobmanUtil.toJobTaskParameters(je.getJobParameters());
						String msg = "Failed to requeue jobsession " + p.getJobsessionId()
								+ " restart task " + p.getTaskId();
						logger.error(msg, e);
					}
				}
			} catch (InterruptedException e) {
				logger.debug("Wait to get next queued restart task interrupted. Continue.");
			} catch (Exception e) {
				logger.error("Problem in restarting queued tasks, reason: ", e);
			}
		}
	}

	@Override
	@Async
	public void autoStopJobs() {
		while (runBackgroundThreads) {
			try {
				SBJobActionRequest actionReq = runningJobsForStop.take();
				// A null request counts as unfinished. A request whose stop has not taken effect
				// waits in the retry set.
				boolean requeue = true;
				if (actionReq != null) {
					requeue = !stopQueuedJob(actionReq);
				}
				if (requeue) {
					try {
						runningJobsForStopRetry.add(actionReq);
					} catch (Exception e) {
						String msg = "Failed to requeue stopping jobsession " + actionReq.getSessionId();
						logger.error(msg, e);
					}
				}
				// Retries return only when the main queue is empty and STOP_RETRY_INTERVAL has
				// passed, so each round of retries is at least 2 s apart.
				if (runningJobsForStop.isEmpty()) {
					Thread.sleep(STOP_RETRY_INTERVAL);
					if (!runningJobsForStopRetry.isEmpty()) {
						runningJobsForStop.addAll(runningJobsForStopRetry);
						runningJobsForStopRetry.clear();
					}
				}
			} catch (InterruptedException e) {
				logger.debug("Wait to get next queued stopping/cancelling job interrupted. Continue.");
			} catch (Exception e) {
				logger.error("Problem in stopping queued tasks, reason: ", e);
			}
		}
	}
	

	@Override
	@Async
	public void autoCancelJobs() {
		while (runBackgroundThreads) {
			try {
				SBJobActionRequest actionReq = runningJobsForCancel.take();
				// Same loop as autoStopJobs, with cancel requests, cancelQueuedJob and
				// CANCEL_RETRY_INTERVAL.
				boolean requeue = true;
				if (actionReq != null) {
					requeue = !cancelQueuedJob(actionReq);
				}
				if (requeue) {
					try {
						runningJobsForCancelRetry.add(actionReq);
					} catch (Exception e) {
						String msg = "Failed to requeue cancelling jobsession " + actionReq.getSessionId();
						logger.error(msg, e);
					}
				}
				if (runningJobsForCancel.isEmpty()) {
					Thread.sleep(CANCEL_RETRY_INTERVAL);
					if (!runningJobsForCancelRetry.isEmpty()) {
						runningJobsForCancel.addAll(runningJobsForCancelRetry);
						runningJobsForCancelRetry.clear();
					}
				}
			} catch (InterruptedException e) {
				logger.debug("Wait to get next queued stopping/cancelling job interrupted. Continue.");
			} catch (Exception e) {
				logger.error("Problem in cancelling queued tasks, reason: ", e);
			}
		}
	}
	
	@Override
	@Async
	public void autoDetectTaskEnd() {
		while (runBackgroundThreads) {
			try {
				// Requests are handled one by one, and each can block for about 10 s, so later
				// task ends wait behind a slow one.
				WaitTaskEndRequest taskEndRequest = waitTaskEndQueue.take();
				waitAndProcessTaskEnd(taskEndRequest); 
			} catch (InterruptedException e) {
				logger.debug("Wait to get next queued ending task interrupted. Continue.");
			} catch (Exception e) {
				logger.error("Problem in detecting task end, reason: ", e);
			}
		}
	}

	@Override
	public void requestProcessTaskEnd(WaitTaskEndRequest request) {
		// Returns at once; the task end is handled later by autoDetectTaskEnd.
		waitTaskEndQueue.add(request);
	}
	
	/**
	 * At a request of task processing ending, 
	 * wait for task completion and call task end handling
	 */
	private void waitAndProcessTaskEnd(WaitTaskEndRequest request) {
		TaskDTO task = request.getTask();
		logger.debug("wait for end of jobsession " + task.getSessionId() + " task " + task.getTaskId());
		// The loop sleeps before each poll, so even an already ended execution is seen only after
		// at least 500 ms.
		for (int x = 0; x < WAIT_COMPLETE_COUNT; x++) {
        	try {
				Thread.sleep(WAIT_COMPLETE_INTERVAL);
			} catch (InterruptedException e) {
				logger.warn("", e );
			}
        	
			try {
				JobExecution j = taskExplorer.getJobExecution(request.getExecutionId());
	        	// COMPLETED, FAILED and STOPPED count as ended. A retry request sends the
	        	// execution to the restart queue instead of recording the task end.
	        	if (j.getStatus().equals(BatchStatus.COMPLETED)
	        			|| j.getStatus().equals(BatchStatus.FAILED)
	        			|| j.getStatus().equals(BatchStatus.STOPPED)) {
	        		if (request.isRetry()) {
	        			// queue the ended execution for restart
	        			logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.QUEUE_JOB_RETRY, new Object[]{JobmanUtil.findResourceId(j)}));
	        			restartTaskQueue.add(j);
	        		} else {
	        			processTaskEnd(task);
	        		}
	        		return;
	        	}
			} catch (Exception e) {
				// A lost JDBC connection uses up one of the 20 attempts and polling goes on. Any
				// other error aborts the task with the exception class name as message and
				// results.
				if (e.getClass().getName().equals(JDBC_CONNECTION_EXEPTION)) {
					logger.info("Jdbc connection problem. Retry waiting on task complete. Jobsession "
							+ task.getSessionId() + ", task " + task.getTaskId());
					continue;
				} else {
					String msg = "Failed to handle task end for " + task.getSessionId() + ", task " + task.getTaskId();
					logger.error(msg, e);
					task.setStatus(XSBStatus.ABORTED.name());
					task.setMessage(e.getClass().getName());
					task.setResults(e.getClass().getName());
					abortTask(task);
					return;
				}
			}
        }
		logger.error("Jobsession " + task.getSessionId() + " task " + task.getTaskId() + " seems hung while waiting for complete");
		// Reached only after all 20 polls without an end.
		task.setStatus(XSBStatus.ABORTED.name());
		task.setMessage("Timeout detecting task end");
		abortTask(task);
	}
	
	
	/**
	 * Handle task termination: record the task end and, when the jobsession
	 * is done, run the post job processing
	 */
	private void processTaskEnd(TaskDTO jobtask) {
		// The task end is recorded before the session status is derived again, so this task
		// already counts in its final state.
		catalogManager.taskEnded(jobtask);
		XSBStatus endeavourJobStatus = getXsbStatus(jobtask.getSessionId());
		if (JobmanUtil.isDone(endeavourJobStatus)) {
			logger.debug("Jobsession " + jobtask.getSessionId() + " completed");
			postJobProcessing(jobtask.getSessionId(), endeavourJobStatus);
		} else {
			logger.debug("Jobsession " + jobtask.getSessionId() + " not completed yet");
		}
	}
	

	@Override
	public void addTask(JobTaskParameters params) {
		boolean rerun = false;
		Object subAction = params.getParameter(JOB_SUBACTION);
		if (subAction != null) {
			String sa = subAction.toString();
			if (sa.compareToIgnoreCase(JOB_RERUN) == 0) {
				rerun = true;
			}
		}
		// A task is created only when no task exists for this resource id, unless the rerun marker
		// is set. Otherwise the call returns without doing anything.
		if (catalogManager.getJobTaskByResourceId(params.getResourceId()) == null || rerun) {
			TaskDTO dto = new TaskDTO();
			// The weight is copied to the row; weight 0 makes it a light task in getXsbStatus.
			dto.setWeight(Long.valueOf(params.getWeight()));
			dto.setSessionId(params.getJobsessionId());
			dto.setResourceId(params.getResourceId());
			dto.setType(params.getTaskType());
			Long taskId = catalogManager.createTask(dto);
			// The catalog task id is set on the params before queueing, so launching and aborting
			// can refer to the task row.
			params.setTaskId(taskId);
			logger.info("Create task " + taskId + " of jobsession " + params.getJobsessionId());
			taskQueue.add(params);
		}
	}
	
	/**
	 * Check if a job has post processing tasks for execution and queue them.
	 * 
	 * @param sessionId
	 * 
	 * @return true if the job has post processing task;otherwise false                                                
	 */
	private boolean hasPostProcessingTasksFromJob(Long sessionId) {
		List<JobTaskParameters> params = new ArrayList<JobTaskParameters>();
		try{
			JobExecutor jExec = xsbJobListener.getJobExecutor(sessionId); 
			// The executor creates the tasks for the action JobPostProcessingAction, and each goes
			// through addTask. Any error, or an empty or null list, returns false, so the job end
			// is reported without post-processing.
			params = jExec.createJobTasks("JobPostProcessingAction", 0);
			if(params !=null && params.size() >0){
				for (JobTaskParameters tasks : params) {
					logger.info(" For jobsession  :"+sessionId+" adding post job processing task(s) :" + tasks.getResourceId());
					addTask(tasks);
				}
				return true;
			}
			else {
				return false;
			}
		} catch (Exception e){
			logger.info("Find post processing tasks for "+sessionId+" failed .", e);
			return false;
		}
	}
	
	/**
	 * Handle post processing of a done job.
	 * If the job has post processing tasks that were not queued yet, they are queued
	 * and the job end is deferred; otherwise the job end is notified.
	 * 
	 * @param sessionId
	 * @param endeavourJobStatus
	 */
	private void postJobProcessing(Long sessionId, XSBStatus endeavourJobStatus) {
		// First done detection: post-processing tasks are queued and the session id is recorded,
		// so the listener is not told yet. When those tasks end and the session is done again, the
		// id is removed and afterEndeavourJob runs. With no post-processing tasks it runs at once.
		if(!postProcessJobs.contains(sessionId)){
			if(hasPostProcessingTasksFromJob(sessionId)){
				logger.info("--- Post processing task found for session id  "+sessionId+".");
				postProcessJobs.add(sessionId);
				return;
			} else {
				logger.info("--- No post processing task found for   "+sessionId+".");
			}
		} else {
			postProcessJobs.remove(sessionId);
		}
		xsbJobListener.afterEndeavourJob(sessionId, endeavourJobStatus);
	}
	
	/**
	 * Long.MAX_VALUE as start means "not started". A session never started gets
	 * beforeEndeavourJob, and a task never started is marked started, so that processTaskEnd
	 * records a full lifecycle.
	 */
	private void abortTask(TaskDTO task) {
		JobsessionDTO job = catalogManager.readJobsession(task.getSessionId());
		if (job.getStart().equals(Long.MAX_VALUE)) {
			xsbJobListener.beforeEndeavourJob(task.getSessionId());
		}
		TaskDTO storedTask = catalogManager.readTask(task.getSessionId(), task.getTaskId());
		if (storedTask.getStart().equals(Long.MAX_VALUE)) {
			catalogManager.taskStarted(storedTask);
		}
		processTaskEnd(task);
	}

	/**
	 * Instantly search running tasks of a session to determine if a new task for a resource can start to run
	 * 
	 * @param sessionId
	 * @param resourceId
	 * @return true if the new task can be launched
	 */
	private boolean canStartNewTask(Long sessionId, String resourceId) {
		JobOptions joboptions = null;
		
		try{
			joboptions = xsbJobListener.getJobExecutor(sessionId).getJobOptions();
		} catch (Exception e){
			logger.info("", e);
			throw new ExecutorNotFoundException("Executor for :"+sessionId+" was not found");
		}
		
		int threadLimit = joboptions!=null?(joboptions.getMaxThreads()):0;
		boolean restrict  = true;
		
		// With no positive maxThreads, the default limit applies and running tasks are counted
		// only when more than one session is RUNNING or WAITING. With a single session, cnt stays
		// 0.
		if (threadLimit <=0 ){
			threadLimit = threadsPerEndeavourJob;
			restrict = false;
		}
		
		int cnt = 0;
		if (restrict || catalogManager.listJobsessionByStatus(XSBStatus.RUNNING).size() + catalogManager.listJobsessionByStatus(XSBStatus.WAITING).size() > 1) {
			
			List<TaskDTO> runningTasks = catalogManager.listJobTaskByStatus(sessionId, XSBStatus.RUNNING);
			// A running task on the same resource always lets the new task start; tasks on other
			// resources are counted. Example: maxThreads 2 and running tasks on r1 and r2 refuse
			// r3 (2 < 2 is false) but allow r1.
			for (TaskDTO j : runningTasks) {
				if(j.getResourceId()!=null){
					if (j.getResourceId().equals(resourceId)) {
						// A running task can always start again on the same resource id
						return true;
					} else {
						cnt++;
					}
				}
			}
		}
		return cnt < threadLimit;
	}
	
	/**
	 * When jp is not null, there are two types of start for this task:
	 * 1) If the maximum running threads of the endeavour job of the session is not reached,
	 * 	  start the task 
	 * 2) If there is task of the job session is running on the same resource id, start it
	 * 
	 * @param jp
	 * @return is the task started
	 */
	private boolean startQueuedTask(JobTaskParameters jp) {
		boolean taskStarted = false;
		try {
			logger.debug("Attempt launching jobsession " + jp.getJobsessionId() + " task " + jp.getTaskId());
			if(jp.getJobsessionId()!=null){
				// Tags this thread's log lines with the session id.
				MDC.put(XSBLogMarker.JOBSESSIONID.name(), jp.getJobsessionId().toString());
			}
			if (canStartNewTask(jp.getJobsessionId(), jp.getResourceId())) {
				launchTask(taskLauncher, jp);
				taskStarted = true;
			} else {
				logger.debug("Requeue jobsession " + jp.getJobsessionId() + " task " + jp.getTaskId());
			}
		} catch (ExecutorNotFoundException notfoundException){
			// A session without an executor counts as started, so the task is dropped instead of
			// requeued. Other errors return false and the task is requeued.
			logger.info(" Skipping jobsession "+jp.getJobsessionId()+ " task "+jp.getTaskId());
			taskStarted = true;
		}  catch (Exception e) {
			logger.error("Problem in starting queued task, reason: ", e);
		}
		return taskStarted;
	}
	
	private void launchTask(JobLauncher launcher, JobTaskParameters jp) {
		Job job = null; 
		try {
			job = taskRegistry.getJob(jp.getTaskName());
			logger.info("Launching jobsession " + jp.getJobsessionId() + " task " + jp.getTaskId());
			if(jp.getJobsessionId()!=null){
				MDC.put(XSBLogMarker.JOBSESSIONID.name(), jp.getJobsessionId().toString());
			}

			// Launches the execution and then waits until it leaves STARTING.
			Long id = launcher.run(job, JobmanUtil.toSBJobParameters(jp)).getId();
			waitForTaskStarted(id);
			logger.info("Jobsession"+jp.getJobsessionId()+" task "+jp.getTaskId()+" lauched!");
		} catch (Exception e) {
			String cause = e.getClass().getName();
			logger.debug("lauch failed with exception " + cause);
			// Only failures to create a transaction or to get a JDBC connection get one retry,
			// after 5 s. Any other failure, or a failed retry, aborts the task with
			// XSBFailedToLaunchException.
			if (cause.equals("org.springframework.transaction.CannotCreateTransactionException") 
					|| cause.equals(JDBC_CONNECTION_EXEPTION))
			{
				logger.info("Lauch task failed. Retry once. Reason: " + cause);
				// Retry once; if the retry fails too, the task is aborted
				try {
					Thread.sleep(5000L);
					Long id = launcher.run(job, JobmanUtil.toSBJobParameters(jp)).getId();
					waitForTaskStarted(id);
					return;
				} catch (Exception ee) {
					e = ee;
				}
			}
        	XSBFailedToLaunchException launchExeption = new XSBFailedToLaunchException("", e);
        	logger.error("",launchExeption);
			TaskDTO dto = new TaskDTO();
			dto.setSessionId(jp.getJobsessionId());
			dto.setTaskId(jp.getTaskId());
			dto.setStatus(XSBStatus.ABORTED.name());
			dto.setMessage(launchExeption.getClass().getName());
			dto.setResults(launchExeption.getClass().getName());
        	abortTask(dto);
		}
	}
	
	/**
	 * Wait until the execution has left the STARTING state
	 * 
	 * @param executionId
	 */
	private void waitForTaskStarted(Long executionId) {
		JobExecution je = taskExplorer.getJobExecution(executionId);
		int cnt = 0;
		while (je.getStatus() == BatchStatus.STARTING) {
			try {
				Thread.sleep(WAIT_START_INTERVAL);
			} catch (InterruptedException e) {
				logger.warn("", e );
			}
			cnt++;
			if (cnt % WAIT_START_COUNT == 0) {
				logger.warn(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_SBJOB_DELAYED,
						new Object[]{JobmanUtil.findJobsessionId(je), JobmanUtil.findTaskId(je)}));
			}
			je = taskExplorer.getJobExecution(executionId);
		}
	}
	
	private boolean restartQueuedTask(JobExecution je) {
		boolean consumed = false;
		long jobsession = 0;
		try {
			JobTaskParameters params = JobmanUtil.toJobTaskParameters(je.getJobParameters());
			jobsession = params.getJobsessionId();
			// Uses the same thread limit as new tasks. The execution counts as consumed once the
			// limit allows it, even when restartTask returns false; only a refusal or an error
			// leads to a requeue.
			if (canStartNewTask(params.getJobsessionId(), params.getResourceId())) {
				if (!restartTask(je)) {
					logger.debug("Remind: detect end of policy?");
				}
				consumed = true;
			}
		} catch (ExecutorNotFoundException notfoundException){
			// Missing executor: the execution is consumed and dropped.
			logger.info(" Skipping jobsession "+jobsession );
			consumed = true;
		} catch (Exception e) {
			logger.error("Problem in restarting queued task, reason: ", e);
		}
		return consumed;
	}
	
	private boolean restartTask(JobExecution j) {
		// Only STOPPED or FAILED executions are restarted through JobOperator. Spring Batch
		// restart exceptions are logged and give false.
		if (j.getStatus().equals(BatchStatus.STOPPED) || j.getStatus().equals(BatchStatus.FAILED)) {
			try {
				logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESUME_JOB, new Object[]{JobmanUtil.findResourceId(j)}));
				Long id = taskOperator.restart(j.getId());
				waitForTaskStarted(id);
				logger.debug("Job " + JobmanUtil.findResourceId(j) + " restarted.");
				return true;
			} catch (JobInstanceAlreadyCompleteException e) {
				logger.info("", e);
			} catch (NoSuchJobExecutionException e) {
				logger.warn("", e);
			} catch (NoSuchJobException e) {
				logger.warn("", e);
			} catch (JobRestartException e) {
				logger.error("", e);
			} catch (JobParametersInvalidException e) {
				logger.error("", e); 
			}
		}
		return false;
	} 
	
	private boolean hasStoppingJob() {
		// True while any stop request is queued or waiting for retry; it decides whether
		// autoRunQueuedTasks runs a stop drain.
		return !runningJobsForStop.isEmpty() || !runningJobsForStopRetry.isEmpty();  
	}
	
	private boolean isJobStopping(Long sessionId) {
		return containsSession(runningJobsForStop, sessionId) || containsSession(runningJobsForStopRetry, sessionId); 
	}

	/**
	 * Linear scan by session id; a null id never matches.
	 */
	private boolean containsSession(Iterable<SBJobActionRequest> requests, Long sessionId) {
		for (SBJobActionRequest r : requests) {
			if (sessionId != null && sessionId.equals(r.getSessionId())) {
				return true;
			}
		}
		return false;
	}

	private boolean hasCancellingJob() {
		return !runningJobsForCancel.isEmpty() || !runningJobsForCancelRetry.isEmpty();  
	}
	
	private boolean isJobCancelling(Long sessionId) {
		return containsSession(runningJobsForCancel, sessionId) || containsSession(runningJobsForCancelRetry, sessionId); 
	}
	
	@Override
	public void delete(Long sessionId) {
		// For each task with a numeric tracking id, the Spring Batch job instance of that
		// execution is deleted. Non-numeric ids are skipped. The session rows are deleted last.
		List<TaskDTO> tasks = catalogManager.listTasks(sessionId);
		for (TaskDTO task : tasks) {
			String executionId = task.getTrackingId();
			if (executionId == null) {
				continue;
			}
			try {
				Long eid = Long.parseLong(executionId);
				Long jid = sbdb.getJobInstanceOfJobExecution(eid);
				sbdb.deleteSbJobInstance(jid);
			} catch (NumberFormatException e) {
			}
		}
		JobsessionSearchCriteria criteria = new JobsessionSearchCriteria();
		criteria.setJobSessions(Arrays.asList(sessionId));
		jobsessionDAO.delete(criteria);
	}

	@Override
	public Integer getActiveJobCount() {
		return xsbJobListener.getActiveJobCount();
	}

	@Override
	public Integer getResumableJobCount() {
		return xsbJobListener.getResumableJobCount();
	}

	@Override
	public Set<String> getActiveJobs() {
		return xsbJobListener.getActiveJobs();
	}

	
	
	public void setMessageResource(EnumMessageSource messageResource) {
		this.messageResource = messageResource;
	}

	@Autowired
	public void setTaskOperator(JobOperator taskOperator) {
		this.taskOperator = taskOperator;
	}

	@Autowired
	public void setTaskExplorer(JobExplorer taskExplorer) {
		this.taskExplorer = taskExplorer;
	}

	@Autowired
	public void setTaskRegistry(JobRegistry taskRegistry) {
		this.taskRegistry = taskRegistry;
	}

	@Autowired
	@Qualifier("taskLauncher")
	public void setTaskLauncher(JobLauncher taskLauncher) {
		this.taskLauncher = taskLauncher;
	}

	@Autowired
	@Qualifier("stoppingTaskLauncher")
	public void setStoppingTaskLauncher(JobLauncher stoppingTaskLauncher) {
		this.stoppingTaskLauncher = stoppingTaskLauncher;
	}

	public void setSbThreadPool(ThreadPoolTaskExecutor sbThreadPool) {
		this.sbThreadPool = sbThreadPool;
	}

	@Autowired
	public void setXsbJobListener(EndeavourJobListener xsbJobListener) {
		this.xsbJobListener = xsbJobListener;
	}

	@Autowired
	public void setCatalogManager(JobCatalogManager catalogManager) {
		this.catalogManager = catalogManager;
	}

	@Autowired
	public void setJobsessionDAO(JobsessionDAO jobsessionDAO) {
		this.jobsessionDAO = jobsessionDAO;
	}

	@Autowired
	public void setEndeavourJobDAO(EndeavourJobDAO endeavourJobDAO) {
		this.endeavourJobDAO = endeavourJobDAO;
	}

	@Autowired
	public void setSbdb(JdbcSbDatabaseManager sbdb) {
		this.sbdb = sbdb;
	}

	public Integer getThreadsPerEndeavourJob() {
		return threadsPerEndeavourJob;
	}

	@Value("${jobmanager.threadsPerEndeavourJob}")
	public void setThreadsPerEndeavourJob(Integer threadsPerEndeavourJob) {
		this.threadsPerEndeavourJob = threadsPerEndeavourJob;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void cancel(Long sessionId, Map<String, Object> params) {
		
		// Uses the task-derived status, like stop. params is read at once for
		// catalogCompletedObjects, so callers pass a map even when it is empty.
		XSBStatus currentStatus = getXsbStatus(sessionId);
		if (!qualifyForCancel(currentStatus)) {
			String reason =  messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_NOT_FOR_CANCEL,
					new Object[]{sessionId, currentStatus.name().toLowerCase()});
			throw new XSBJobNotCancellableException(reason);
		}
		
		logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.CANCEL_POLICY, new Object[] { sessionId.toString() }));
		JobsessionDTO jobsession = new JobsessionDTO();
		jobsession.setSessionId(sessionId);
		// The session is marked CANCELLING, together with the given catalogCompletedObjects,
		// before the request is queued for autoCancelJobs.
		jobsession.setStatus(XSBStatus.CANCELLING.name());
		Map<String, Object> contextProperties = new HashMap<String, Object>();
		if(null != params.get("catalogCompletedObjects")){
			contextProperties.put("catalogCompletedObjects", params.get("catalogCompletedObjects"));
		}
		// The context properties are built per call, so only this call's catalogCompletedObjects
		// value is sent.
		jobsession.setContextProperties(contextProperties);
		catalogManager.jobsessionUpdated(jobsession);
		runningJobsForCancel.add(new SBJobActionRequest(sessionId, params));
		
	}
	
	/**
	 * Cancel a queued cancelling job
	 */
	private boolean cancelQueuedJob(SBJobActionRequest actionReq) {
		
		boolean jobCancelled = false;
		try {
			// Unlike stop, cancelling goes only through registered executors: a started execution
			// without a resource id gets no cancel call.
			List<JobExecution> tasks = getJobExecutions(actionReq.getSessionId());
			for (JobExecution t : tasks) {
				JobExecution sbjob = taskExplorer.getJobExecution(t.getId());
				if (!sbjob.getStatus().equals(BatchStatus.STARTED) && !sbjob.getStatus().equals(BatchStatus.STARTING)) {
					continue;
				}
				try {
					logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.CANCEL_JOB, new Object[]{JobmanUtil.findResourceId(t)}));
					String storeId = JobmanUtil.findResourceId(sbjob);
					
					if(storeId!=null) {
						((TaskExecutor)ExecutorContainer.getExecutor(storeId)).cancel(actionReq.getParams());
						
					}
					
				} catch (Exception e) {
					logger.warn("Problem in cancelling a job, reason: ", e);
				}
			}
			// Done once the derived status no longer qualifies for cancel. CANCELLED is written
			// only if the stored status is still CANCELLING.
			jobCancelled = !qualifyForCancel(getXsbStatus(actionReq.getSessionId()));
		} catch (Exception e) {
			String msg = "Failed to cancel jobsession " + actionReq.getSessionId();
			logger.error(msg, e);
		}
		// Mark the jobsession cancelled if it is still in cancelling state
		if (jobCancelled && catalogManager.readJobsession(actionReq.getSessionId()).getStatus().equals(XSBStatus.CANCELLING.name())) {
			JobsessionDTO jobsession = new JobsessionDTO();
			jobsession.setSessionId(actionReq.getSessionId());
			jobsession.setStatus(XSBStatus.CANCELLED.name());
			catalogManager.jobsessionUpdated(jobsession);
		}
		return jobCancelled;
	}

	@Override
	public void customAction(String actionName, Long sessionId, Map<String, Object> params) {
		// Sends the action to the executor of every STARTED or STARTING execution that has a
		// resource id and a registered executor. Errors on one execution are logged and the loop
		// goes on.
		List<JobExecution> tasks = getJobExecutions(sessionId);
		boolean foundExecutor=false;
		for (JobExecution t : tasks) {
			JobExecution sbjob = taskExplorer.getJobExecution(t.getId());
			if (!sbjob.getStatus().equals(BatchStatus.STARTED) && !sbjob.getStatus().equals(BatchStatus.STARTING)) {
				continue;
			}
			try {
				logger.info(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.CUSTOM_ACTION_JOB,
						new Object[]{JobmanUtil.findResourceId(t)}));
				String storeId = JobmanUtil.findResourceId(sbjob);

				if (storeId != null) {
					TaskExecutor exec=(TaskExecutor) ExecutorContainer.getExecutor(storeId);
					if(exec!=null) {
						logger.info("Processing custom action: " + actionName + ", sessionId: " + sessionId);
						exec.customAction(actionName, params);
						foundExecutor = true;
					}
				}

			} catch (Exception e) {
				logger.error("Problem in custom action " + actionName + " on a job session " + sessionId + ", reason: ",
						e);
			}
		}
		// Throws when no executor took the action, which includes a session with no executions.
		if(!foundExecutor) {
			throw new XSBJobExecutorDoesNotExistExcpetion("Executor for action: "+actionName+", sessionId: "+sessionId+" was not found");
		}
	}

}
