package com.melrotra.dp.xsb.api.endeavour.job.controller;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * This class is used to restart aborted jobs after the restart/reset of the
 * application server.
 * 
 */
@Component
public class JobRestart {
	private static final Logger logger = LoggerFactory.getLogger(JobRestart.class);
	/**
	 * Property keys are matched by substring, so any key containing this name counts.
	 */
	private static final String RESTARTJOBSERVERSHUTDOWNWITHINMINUTES = "restartJobServerShutdownWithinMinutes";
	private static final String EXCLUDERESTARTJOB = "excludeRestartJob";
	private EndeavourJobManagerFactory jobmanFactory;
	private JobsessionDAO sessionDAO;
	private int restartAbortedJobDelaySeconds;
	private Map<String, Object> properties;
	private List<String> excludeServiceIdList = new ArrayList<String>();
	/**
	 * 0 means no age limit: every aborted job may be restarted.
	 */
	private int restartJobMinutes = 0;

	/**
	 * Restart aborted jobs in X seconds where X comes from
	 * configuration.
	 */
	@PostConstruct
	public void init() {
		// prepare list of job's service id's to exclude from restart
		if (properties != null) {
			// Any failure here, such as a non-numeric minutes value or a non-String value, stops
			// reading the rest of the map; values read so far are kept.
			try {
				Iterator<Map.Entry<String, Object>> iter = properties.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> me = iter.next();
					if (me != null) {
						if (me.getKey().indexOf(EXCLUDERESTARTJOB) >= 0) {
							String ids = (String) (me.getValue());
							if (ids != null) {
								// Comma-separated values are split with whitespace around commas
								// trimmed; a single value is added untrimmed.
								if (ids.contains(",")) {
									// multiple service ids
									List<String> items = Arrays.asList(ids.split("\\s*,\\s*"));
									for (String s : items) {
										excludeServiceIdList.add(s);
									}
								} else {
									// single service id
									excludeServiceIdList.add(ids);
								}
							}
						} else if (me.getKey().indexOf(RESTARTJOBSERVERSHUTDOWNWITHINMINUTES) >= 0) {
							restartJobMinutes = Integer.parseInt((String) (me.getValue()));
						}
					}
				}
			} catch (Exception e1) {
			}
		}
		logger.info(RESTARTJOBSERVERSHUTDOWNWITHINMINUTES + "=" + restartJobMinutes);
		logger.info(EXCLUDERESTARTJOB + "=" + excludeServiceIdList.toString());
		logger.info("Wait for " + restartAbortedJobDelaySeconds + " seconds to restart aborted jobs due to server restart.");
		// A one-thread executor for a single delayed run of restartAbortedJobs.
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		executor.schedule(new Runnable() {
			@Override
			public void run() {
				// Catch everything so a failure is logged rather than lost inside the scheduled
				// task.
				try {
					restartAbortedJobs();
				} catch (Exception e) {
					logger.error("Failed to restart aborted jobs.", e);
				}
			}
		}, restartAbortedJobDelaySeconds, TimeUnit.SECONDS);
		// Delayed tasks already scheduled still run after shutdown by default; the thread exits
		// once the task ends.
		executor.shutdown();
	}

	/**
	 * Handles jobsessions that are ABORTED and whose next action is RESTART, newest start first;
	 * only the returned current page is processed.
	 */
	public void restartAbortedJobs() {
        EndeavourJobManager jobmanService = jobmanFactory.getService();
		// define search criteria to get jobs which was in Aborted state
		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		sc.setJobOnly();
		sc.setNextActions(Arrays.asList(XSBStatus.RESTART.toString()));
		sc.setJobStatuses(Arrays.asList(XSBStatus.ABORTED.toString()));
		SortCriteria sortc = new SortCriteria("start", SortCriteria.SortOrderType.DESCENDING);
		sc.setSortCriteria(Arrays.asList(sortc));
		// get list with all jobs which was interrupted while
		// Job server restart
		SearchResultPage<JobsessionDTO> results = sessionDAO.searchJobsessions(sc);
		if (!results.getCurrentPage().isEmpty()) {
			// aborted jobs found
			Long sessionId;
			// Times are epoch milliseconds; with restartJobMinutes = 30 the cutoff is now -
			// 1,800,000 ms.
			Long now = (new Date()).getTime();
			boolean okToRestart = true;
			// Get Index time for restart
			Long indexTime = now - (restartJobMinutes * 60000L);
			// iterate through list of aborted jobs
			logger.info("Attempt to restart " + results.getCurrentPage().size() + " interruped jobs.");
			List<JobsessionDTO> jobsessions = results.getCurrentPage();
			for (JobsessionDTO js : jobsessions) {
				try {
					// by default we will restart job
					okToRestart = true;
					// With a window set, a job with a null start or a start before the cutoff is
					// skipped; the cutoff itself is inclusive.
					if (restartJobMinutes > 0) {
						if (js.getStart() != null && js.getStart() >= indexTime) {
							// if Aborted Jobs is not a one of the job types
							// which should be excluded from restart - restart
							// it
							if (js.getServiceId() != null && excludeServiceIdList.size() > 0
									&& excludeServiceIdList.contains(js.getServiceId())) {
								// we do not restart job because it is a one from
								// excluded by configuration property jobs
								okToRestart = false;
								logger.info("Job " + js.getJobName() + " (ID:" + js.getJobId() + ") is a "
										+ js.getServiceId() + " job type. The job will not be restarted.");
							}
						} else {
							// Job is older then X minutes, so we should not
							// restart it
							okToRestart = false;
							logger.info("Job " + js.getJobName() + " (ID:" + js.getJobId() + ") was shut down more then "
									+ restartJobMinutes + " minutes ago. The job will not be restarted.");
						}
					} else {
						// no restrictions on restart - just any aborted jobs
						// can be restarted immediately
						if (js.getServiceId() != null && excludeServiceIdList.size() > 0
								&& excludeServiceIdList.contains(js.getServiceId())) {
							// we do not restart job because it is a one from
							// excluded by configuration property jobs
							okToRestart = false;
							logger.info("Job " + js.getJobName() + " (ID:" + js.getJobId() + ") is a " + js.getServiceId()
									+ " job type. The job will not be restarted.");
						}
					}
					// restart job if it is allowed
					if (okToRestart) {
						// A restart calls start with the stored params, creating a new session ID;
						// null params throw here and fall to the catch below.
						logger.info("Restart job " + js.getJobName() + " (ID:" + js.getJobId() + "):"
								+ js.getParams().toString());
						// Call start job method to restart job 
						sessionId = jobmanService.start(js.getJobId(), js.getParams());
						logger.info("Job " + js.getJobName() + "(ID=" + js.getJobId()
								+ ") has been restarted successfully with session ID " + sessionId + ".");
					}
				} catch (Exception e) {
					// A failed restart is logged and the loop continues with the next job.
					logger.info("Job " + js.getJobName() + "(ID=" + js.getJobId() + ") failed to restart successfully.",
							e);
				} finally {
					// Update jobsession record in any case to reset Next Action attribute 
					// so it won't be restarted again
					JobsessionDTO upd = new JobsessionDTO();
					// Runs for restarted, skipped and failed jobs alike; clearing RESTART keeps
					// the session out of later searches, so each is tried once.
					upd.updateNextAction("");
					sessionDAO.updateJobsession(js.getSessionId(), 0L, upd);
					logger.info("Reset Next Action of job " + js.getJobName() + " (JobID=" + js.getJobId() + ", SessionID="
							+ js.getSessionId() + ").");
				}
			}
		}
	}

	/**
	 * Setter for restartAbortedJobDelaySeconds property.
	 * 
	 * @param restartAbortedJobDelaySeconds
	 *            delay in seconds
	 */
	@Value("${job.restartAbortedJobDelaySeconds}")
	public void setRestartAbortedJobDelaySeconds(int restartAbortedJobDelaySeconds) {
		this.restartAbortedJobDelaySeconds = restartAbortedJobDelaySeconds;
	}

	/**
	 * Setter for EndeavourJobManagerFactory property.
	 */
	@Autowired
	public void setJobmanFactory(EndeavourJobManagerFactory jobmanFactory) {
		this.jobmanFactory = jobmanFactory;
	}

	/**
	 * Setter for JobsessionDAO property.
	 */
	@Autowired
	public void setSessionDAO(JobsessionDAO sessionDAO) {
		this.sessionDAO = sessionDAO;
	}
	
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
