/*
 * Records job-session and task lifecycle events (create, start, update, end, rerun) in
 * JobsessionDAO and mirrors each session's outcome onto its job record in EndeavourJobDAO. Each
 * event handler builds a sparse JobsessionDTO that holds only the fields the event carried and
 * writes it. The write paths for task creation, session start, update and end, and task start,
 * update and end catch XSBDiskSpaceConcernException, abort the session or task, and rethrow.
 * Session end does the most work: it settles the status from cancelled or aborted tasks, works out
 * catalog presence from the recovery catalog, sets retention and expiry, computes the duration,
 * refreshes the job record, raises alerts and passes the stored session to JobSessionUpdater. Task
 * percentages are rolled up into a weighted session percentage.
 */
package com.melrotra.dp.xsb.job.repository.impl;

import com.melrotra.dp.xsb.service.jobcatalogbridge.JobSessionUpdater;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBAlert;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.repository.JobCatalogManager;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.RetentionInfo;
import com.melrotra.dp.xsb.persistence.dto.TaskDTO;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.service.RestClientFactory;
import com.melrotra.dp.xsb.restclient.util.AlertUtility;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Implementation of the JobCatalogManager
 */

@Component
public class JobCatalogManagerImpl implements JobCatalogManager {
	/**
	 * Pause in milliseconds before the one retry in taskUpdated, used when a
	 * ConcurrentModificationException appears in the failure's cause chain.
	 */
	private static final int TASK_UPDATE_RETRY_MS = 100;
	/**
	 * Endpoint used by getNextFireTime. The RestTemplate fills its {0} placeholder from the URI
	 * variable passed to exchange, which is FIRETIME_QUERY with the job id inserted.
	 */
	private static final String FIRETIME_ENDPOINT =
			"http://localhost:8082/api/endeavour/firetime?filter=[{0}]";
	/**
	 * JSON filter object for the fire-time lookup. String.format puts the job id in place of %s;
	 * for example, job 42 gives {"property":"jobId","value":"42"}.
	 */
	private static final String FIRETIME_QUERY =
			"{\"property\":\"jobId\",\"value\":\"%s\"}";
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(JobCatalogManagerImpl.class);

	private Locale logLocale = Locale.US;

	/**
	 * Property name of the equality filter that getJobsessionsFromJob applies to both catalog
	 * collections.
	 */
	private static final String JOB_ID = "jobId";
	/**
	 * Key passed to CatalogManager.getCatalogProvider to get the catalog that is searched for a
	 * job's sessions.
	 */
	private static final String JOB_RECOVERY = "recovery";

	/**
	 * Field whose distinct values are read from each catalog collection. Those values are the
	 * session ids that have catalog data.
	 */
	private static final String JOB_SESSIONID = "sessionId";
	/**
	 * The two catalog collections searched for a job's session ids. A session counts as cataloged
	 * if it appears in either one.
	 */
	private static final String JOB_RECOVERYPOINT = "RecoveryPoint";
	private static final String JOB_STORAGECATALOGSNAPSHOT = "StorageCatalogSnapshot";

	/**
	 * Retention units, compared case-insensitively at session end. "day" produces a computed
	 * expiration time, and "count" writes a null expiration time.
	 */
	private static final String RETENTIONUNIT_DAY = "day";
	private static final String RETENTIONUNIT_COUNT = "count";
	/**
	 * Sub-policy type that, combined with WORM protection in the retention info, forces hasCatalog
	 * to false at session end.
	 */
	private static final String SPPOFFLOAD = "SPPOFFLOAD";

	/**
	 * At session end, only these three service ids go through the catalog, retention and
	 * sub-policy steps. Every other service id is only marked not rerunnable.
	 */
	private static final String SERVICEID_HYPERVISOR = "serviceprovider.protection.hypervisor";
	private static final String SERVICEID_APPLICATION = "serviceprovider.protection.application";
	private static final String SERVICEID_CATALOG = "serviceprovider.protection.catalog";
	
	private static final String SERVICEID_MAINTENANCE = "serviceprovider.maintenance";
    /**
     * Sub-policy type, compared case-insensitively, that marks a container session in
     * isContainerSession.
     */
    private static final String SNAPSHOT = "SNAPSHOT";
    /**
     * Context-property key; any non-null value under it marks the session as an object-storage
     * backup.
     */
    private static final String CLOUD_OBJECT_STORAGE_BACKUP = "CLOUD_OBJECT_STORAGE_BACKUP";
	/**
	 * @param logLocale
	 *            the logLocale to set
	 */
	public void setLogLocale(Locale logLocale) {
		this.logLocale = logLocale;
	}

	/**
	 * jobsessionDAO
	 */

	private JobsessionDAO jobsessionDAO;
	/**
	 * Job records whose last run, next run, last session status, duration and last session
	 * snapshot are refreshed by updateJobStatus.
	 */
	private EndeavourJobDAO endeavourJobDAO;
	/**
	 * Read by getPolicy to resolve a job's policy from the policy id stored on the job.
	 */
	private EndeavourPolicyDAO endeavourPolicyDAO;

	/**
	 * Receives the failed-job and partial-job alerts raised at session end.
	 */
	private NotificationDAO notificationDAO;

	/**
	 * Source of the recovery catalog. When it is null, getJobsessionsFromJob returns an empty list
	 * and no catalog flag is derived from catalog contents.
	 */
	private CatalogManager catalogManager;
	/**
	 * Supplies retention info and sub-policy types for sessions, and gets the final stored session
	 * at the end of jobsessionEnded.
	 */
	private JobSessionUpdater jobSessionUpdater;
	/**
	 * Passed to AlertUtility when an SNMP job-failure notification is sent.
	 */
	private RestClientFactory restClientFactory;

	@Autowired
	private MessageSource messageResource;

	/**
	 * private SecurityHelper securityHelper.
	 */
	private SecurityHelper securityHelper;

	/**
	 * authService.
	 */
	private AuthService authService;

	/**
	 * @return the notificationDAO
	 */
	public NotificationDAO getNotificationDAO() {
		return notificationDAO;
	}

	/**
	 * @param notificationDAO
	 *            the notificationDAO to set
	 */
	@Autowired
	public void setNotificationDAO(NotificationDAO notificationDAO) {
		this.notificationDAO = notificationDAO;
	}

	/**
	 * @return the jobSessionUpdater
	 */
	public JobSessionUpdater getJobSessionUpdater() {
		return jobSessionUpdater;
	}

	/**
	 * @param jobSessionUpdater
	 *            the jobSessionUpdater to set
	 */
	@Autowired
	public void setJobSessionUpdater(JobSessionUpdater jobSessionUpdater) {
		this.jobSessionUpdater = jobSessionUpdater;
	}

	/**
	 * @return the catalogManager
	 */
	public CatalogManager getCatalogManager() {
		return catalogManager;
	}

	/**
	 * @param catalogManager
	 *            the catalogManager to set
	 */
	@Autowired
	public void setCatalogManager(CatalogManager catalogManager) {
		this.catalogManager = catalogManager;
	}

	/**
	 * Copies the task's fields one to one into a new JobsessionDTO, with job id and job name set
	 * explicitly to null, so it can be inserted through addJobsession. Returns null for a null
	 * task.
	 */
	private JobsessionDTO convertTaskToJobsession(TaskDTO t) {
		if (t == null) {
			return null;
		}
		JobsessionDTO j = new JobsessionDTO();
		j.setUUID(t.getUUID());
		j.setId(t.getId());
		j.setType(t.getType());
		j.setName(t.getName());
		j.setJobId(null);
		j.setJobName(null);
		j.setTaskId(t.getTaskId());
		j.setStart(t.getStart());
		j.setEnd(t.getEnd());
		j.setUpdate(t.getUpdate());
		j.setRetention(t.getRetention());
		j.setMessage(t.getMessage());
		j.setStatus(t.getStatus());
		j.setPercent(t.getPercent());
		j.setWeight(t.getWeight());
		j.setResults(t.getResults());
		j.setSessionId(t.getSessionId());
		j.setResourceId(t.getResourceId());
		j.setTrackingId(t.getTrackingId());
		j.setProperties(t.getProperties());

		return j;
	}

	/**
	 * Refreshes the job record linked to a session, reading the current job first to get the
	 * stored last run and last session status. The last run moves forward only when the update is
	 * in a final status and its start is later than the stored last run. When excludeLastRun is
	 * false, the next run is fetched again through getNextFireTime. Any exception, including a
	 * failed job read or fire-time lookup, is caught here, so callers carry on with their own
	 * work.
	 */
	private void updateJobStatus(JobsessionDTO jobsession,
			boolean excludeLastRun, JobsessionDTO jobsessionUpdate) {
		try {
			boolean needUpdate = false;
			String status = jobsessionUpdate.getStatus();
			boolean isIdle = false;
			// These five statuses count as final. Only a final status advances the last run and
			// records the last session status, duration and session snapshot on the job.
			if (XSBStatus.COMPLETED.name().equals(status)
					|| XSBStatus.FAILED.name().equals(status)
					|| XSBStatus.CANCELLED.name().equals(status)
					|| XSBStatus.ABORTED.name().equals(status)
					|| XSBStatus.PARTIAL.name().equals(status)) {
				isIdle = true;
			}
			Long lastRun = 0L;
			Long jobId = null;
			String lastSessionStatus = null;
			String policyId = null;
			if (jobsessionUpdate.getJobId() != null) {
				// The job id is a numeric string. A non-numeric value throws here, and the catch
				// below ends the whole update without writing.
				jobId = Long.parseLong(jobsessionUpdate.getJobId());
				EndeavourJobDTO job2 = endeavourJobDAO.read(jobId);
				lastSessionStatus = job2.getLastSessionStatus();
				// The stored last run becomes the comparison base only when it is below this fixed
				// threshold. Otherwise the base stays 0, so any positive session start counts as
				// later.
				if (job2.getLastRun().compareTo(9223372036854765807L) < 0) {
					lastRun = job2.getLastRun();
				}
				policyId = job2.getPolicyId();
			}
			EndeavourJobDTO job = new EndeavourJobDTO();
			// When the last run is not excluded, the next run is always fetched and the job is
			// written. For example, a WAITING session at creation only refreshes the next run,
			// because WAITING is not final.
			if (!excludeLastRun) {
				if (isIdle && jobsessionUpdate.getStart() > lastRun) {
					job.updateLastRun(jobsessionUpdate.getStart());
				}
				// The fire time is looked up with the job id of the first argument. In
				// createJobsession this is the caller's DTO, while the second argument is the
				// stored record.
				job.updateNextRun(getNextFireTime(jobsession.getJobId()));
				needUpdate = true;
			} else {
				if (isIdle && jobsessionUpdate.getStart() > lastRun) {
					job.updateLastRun(jobsessionUpdate.getStart());
					needUpdate = true;
				}
			}
			if (jobsessionUpdate != null) {
				JobsessionDTO j = jobsessionUpdate.duplicate();
				// Only a final status writes the last-session fields. The run user context,
				// context properties and policy snapshot are cleared on j before it is stored as
				// the job's last session.
				if (isIdle) {
					job.updateLastSessionStatus(j.getStatus());
					if (j.getDuration() > 0) {
						// If the job's previous session ended ABORTED, any positive duration is
						// stored. Otherwise the duration is stored only when it is below the fixed
						// threshold.
						if (XSBStatus.ABORTED.name().equals(lastSessionStatus)) {
							job.updateLastSessionDuration(j.getDuration());
						} else if (j.getDuration().compareTo(
								9223372036854675807L) < 0) {
							job.updateLastSessionDuration(j.getDuration());
						}
					}
					j.setRunUserCtx(null);
					j.setContextProperties(null);
					j.setPolicySnapshot(null);

					job.updateLastJobsession(j);
				}
				needUpdate = true;
			}
			if (needUpdate) {
				endeavourJobDAO.update(
						Long.parseLong(jobsessionUpdate.getJobId()), job);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates job session
	 */
	@Override
	public Long createJobsession(JobsessionDTO jobsessionDTO) {
		// The session id is cleared and the status forced to WAITING before insert. The id
		// returned to the caller comes from the stored record, not from the input.
		jobsessionDTO.setSessionId(null);
		jobsessionDTO.setStatus(XSBStatus.WAITING.name());
		JobsessionDTO jobsession = jobsessionDAO.addJobsession(jobsessionDTO);
		// Passes the input as the source of the fire-time job id and the stored record as the
		// update, so the job's next run is refreshed as soon as the session exists.
		updateJobStatus(jobsessionDTO, false, jobsession);
		return jobsession.getSessionId();
	}

	/**
	 * Reruns job session
	 */
	@Override
	public Long rerunJobsession(JobsessionDTO jobsessionDTO) {
		// Nothing is written to the session store here. Only the job record is refreshed, with the
		// caller's DTO, now stamped with the current update time, used as both arguments.
		jobsessionDTO.setStatus(XSBStatus.WAITING.name());
		jobsessionDTO.setUpdate(new Date().getTime());
		updateJobStatus(jobsessionDTO, false, jobsessionDTO);
		return jobsessionDTO.getSessionId();
	}

	/**
	 * Creates a task
	 */
	@Override
	public Long createTask(TaskDTO taskDTO) {
		// The task id is cleared and the status set to WAITING before conversion. The id returned
		// comes from the row that addJobsession stores.
		taskDTO.setTaskId(null);
		taskDTO.setStatus(XSBStatus.WAITING.name());

		try {
			JobsessionDTO jobsession = jobsessionDAO
					.addJobsession(convertTaskToJobsession(taskDTO));
			return jobsession.getTaskId();
		} catch (XSBDiskSpaceConcernException e) {
			// On a disk-space failure the whole session is aborted (task id 0L), not just the new
			// task, and the exception is rethrown to the caller.
			jobsessionDAO.abortJobsession(taskDTO.getSessionId(), 0L);
			logger.error("Failed to CREATE TASK. Job session "
					+ taskDTO.getSessionId()
					+ " was aborted due to disk space concern.");
			throw e;
		}
	}

	@Override
	public EndeavourJobDTO getJob(String jobId) {
		// Long.valueOf throws NumberFormatException for a null or non-numeric job id.
		return endeavourJobDAO.read(Long.valueOf(jobId));
	}

	@Override
	public TaskDTO getJobTaskByResourceId(String resourceId) {
		// Uses the same DAO lookup as getJobsessionByResourceId, but with the flag set to true.
		// The tracking-id pair below uses the flag the same way.
		return jobsessionDAO.getJobsessionByResourceId(resourceId, true);
	}

	@Override
	public TaskDTO getJobTaskByTrackingId(String trackingId) {
		return jobsessionDAO.getJobsessionByTrackingId(trackingId, true);
	}

	@Override
	public JobsessionDTO getJobsessionByResourceId(String resourceId) {
		JobsessionDTO jobsession = jobsessionDAO.getJobsessionByResourceId(
				resourceId, false);
		return jobsession;
	}

	@Override
	public JobsessionDTO getJobsessionByTrackingId(String trackingId) {
		JobsessionDTO jobsession = jobsessionDAO.getJobsessionByTrackingId(
				trackingId, false);
		return jobsession;
	}

	@Override
	public EndeavourPolicyDTO getPolicy(String jobId) {
		// Two reads: the job is read by its numeric id, then the policy by the job's policy id
		// parsed to Long. Either parse throws on a non-numeric value.
		EndeavourJobDTO job = endeavourJobDAO.read(Long.valueOf(jobId));
		return endeavourPolicyDAO.read(Long.valueOf(job.getPolicyId()));
	}
	
	public EndeavourPolicyDTO getPolicySnapshot(Long sessionId) {
        // Returns the policy snapshot stored on the session record, not the current policy that
        // getPolicy would return.
        JobsessionDTO jobsessionDTO = jobsessionDAO.getJobsession(sessionId);
        return jobsessionDTO.getPolicySnapshot();
    }
	
	/**
	 * Returns a {@link JobsessionDTO} instance on the basis of supplied
	 * {@link JobsessionDTO} instance.
	 * 
	 */
	private JobsessionDTO getJobsessionUpdates(JobsessionDTO jobsessionDTO) {
		// Only fields that are non-null on the event go into the update. A null field is left out
		// rather than written as null. Start, end and rerun are not copied; callers add them
		// separately.
		JobsessionDTO update = new JobsessionDTO();

		if (jobsessionDTO.getJobName() != null) {
			update.updateJobName(jobsessionDTO.getJobName());
		}
		if (jobsessionDTO.getJobId() != null) {
			update.updateJobId(jobsessionDTO.getJobId());
		}
		if (jobsessionDTO.getPercent() != null) {
			update.updatePercent(jobsessionDTO.getPercent());
		}
		if (jobsessionDTO.getResourceId() != null) {
			update.updateResourceId(jobsessionDTO.getResourceId());
		}
		if (jobsessionDTO.getTrackingId() != null) {
			update.updateTrackingId(jobsessionDTO.getTrackingId());
		}
		if (jobsessionDTO.getResults() != null) {
			update.updateResults(jobsessionDTO.getResults());
		}
		if (jobsessionDTO.getStatus() != null) {
			update.updateStatus(jobsessionDTO.getStatus());
		}
		if (jobsessionDTO.getMessage() != null) {
			update.updateMessage(jobsessionDTO.getMessage());
		}
		if (jobsessionDTO.getDescription() != null) {
			update.updateDescription(jobsessionDTO.getDescription());
		}
		if (jobsessionDTO.getProperties() != null) {
			update.updateProperties(jobsessionDTO.getProperties());
		}
		if (jobsessionDTO.getActions() != null) {
			update.updateActions(jobsessionDTO.getActions());
		}

		if (jobsessionDTO.getContextProperties() != null) {
			update.updateContextProperties(jobsessionDTO
					.getContextProperties());

		}
		return update;
	}
	
	 /**
	  * For a session linked to a job, replaces a start or end equal to Long.MAX_VALUE with the
	  * current time and writes both to the session row (task id 0L). Sessions with no job id are
	  * left unchanged.
	  */
	 public void updateStartAndEndTime(Long sessionId) {
	        JobsessionDTO js = jobsessionDAO.getJobsession(sessionId);
	        if (js.getJobId() != null) {
	            // Update the start time and end time when they are set as MAX
	            // value.

	            Long start = js.getStart();
	            Long end = js.getEnd();
	            if (js.getStart().equals(Long.MAX_VALUE) || js.getEnd().equals(Long.MAX_VALUE)) {
	                JobsessionDTO update = new JobsessionDTO();
	                if (js.getStart().equals(Long.MAX_VALUE)) {
	                    start = new Date().getTime();
	                    update.updateStart(start);
	                }

	                if (js.getEnd().equals(Long.MAX_VALUE)) {
	                    end = new Date().getTime();
	                    update.updateEnd(end);
	                }

	                // The duration is recorded only when both times are below the threshold.
	                // Long.MAX_VALUE never passes this check, so a remaining unset time never
	                // reaches the subtraction. For example, start 1,000 with a replaced end of
	                // 61,000 gives a duration of 60,000.
	                if ((start.compareTo(9223372036854765807L) < 0)
	                        && (end.compareTo(9223372036854765807L) < 0)) {
	                    Long duration = end - start;
	                    update.updateDuration(duration);
	                }

	                jobsessionDAO.updateJobsession(sessionId, 0L, update);
	            }
	        }
	    }

	/**
	 * Sends an SNMP "jobFailure" notification through AlertUtility, with the job name as its only
	 * parameter.
	 */
	private void sendJobFailedNotification(String jobName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jobName", jobName);
		AlertUtility.sendSnmpNotification(restClientFactory, "jobFailure",
				params);
	}

	/**
	 * On job session end
	 */
	@Override
	public void jobsessionEnded(JobsessionDTO jobsessionDTO) {
		// Set whenever this method changes the start or end time. After the main write it decides
		// whether the duration is computed again from the stored times.
		boolean timeUpdated = false;
		String status = jobsessionDTO.getStatus();
		JobsessionDTO update = getJobsessionUpdates(jobsessionDTO);

		// store isRerunnable flag
		update.updateRerun(jobsessionDTO.isRerunnable());

		Long endTime = new Date().getTime();
		// Non-aborted sessions get an end time of now. Aborted sessions keep their stored end, and
		// get a start of now only when the stored start is Long.MAX_VALUE or below 1. If that read
		// fails, no time is set.
		if (!XSBStatus.ABORTED.name().equals(jobsessionDTO.getStatus())) {
			update.updateEnd(endTime);
			timeUpdated = true;
		} else {
			try {
				JobsessionDTO jobSession = jobsessionDAO.getJobsession(
						jobsessionDTO.getSessionId(), Long.valueOf(0L));
				if (jobSession.getStart().longValue() == Long.MAX_VALUE
						|| jobSession.getStart() < 1L) {
					update.updateStart(endTime);
					timeUpdated = true;
				}
			} catch (Exception ex) {
			}
		}

		// For a FAILED session, a task whose results say CANCELLED (or ABORTED) but whose own
		// status does not is taken as the real outcome. The session gets that status and the
		// earliest end among such tasks. If several tasks match, the last one checked sets the
		// status. For example, now 5,000 and a matching task end of 4,200 give a session end of
		// 4,200.
		if (XSBStatus.FAILED.name().equals(jobsessionDTO.getStatus())) {
			Long cancelTime = new Date().getTime();
			List<JobsessionDTO> tasks = jobsessionDAO.getTasks(jobsessionDTO
					.getSessionId());
			for (JobsessionDTO task : tasks) {
				if (task.getStatus() != null
						&& !task.getStatus().equals(
								XSBStatus.CANCELLED.name())
						&& task.getResults() != null
						&& task.getResults().equals(
								XSBStatus.CANCELLED.name())) {
					// cancelTime starts at now and only goes down, so the session end is the
					// earliest end among the matching tasks and never later than now.
					if (cancelTime > task.getEnd()) {
						cancelTime = task.getEnd();
					}
					update.updateEnd(cancelTime);
					update.updateStatus(XSBStatus.CANCELLED
							.name());

					status = XSBStatus.CANCELLED.name();
					timeUpdated = true;

					try {
						JobsessionDTO taskUpdate = new JobsessionDTO();
						taskUpdate
								.updateStatus(XSBStatus.CANCELLED
										.name());
						// The task's expiry is set to now and the expiration time is copied from
						// it, so the task is written as already expired. A failed task write is
						// ignored and the loop moves on.
						taskUpdate.updateExpiresAt(new Date()
								.getTime());
						taskUpdate
								.updateExpirationTime(taskUpdate
										.getExpiresAt());

						jobsessionDAO.updateJobsession(
								jobsessionDTO.getSessionId(),
								task.getTaskId(), taskUpdate);

					} catch (Exception ex) {
					}

				} else if (task.getStatus() != null
						&& !task.getStatus().equals(
								XSBStatus.ABORTED.name())
						&& task.getResults() != null
						&& task.getResults().equals(
								XSBStatus.ABORTED.name())) {
					if (cancelTime > task.getEnd()) {
						cancelTime = task.getEnd();
					}
					update.updateEnd(cancelTime);
					update.updateStatus(XSBStatus.ABORTED.name());

					status = XSBStatus.ABORTED.name();
					timeUpdated = true;

					try {
						JobsessionDTO taskUpdate = new JobsessionDTO();
						taskUpdate
								.updateStatus(XSBStatus.ABORTED.name());
						taskUpdate.updateExpiresAt(new Date().getTime());
						taskUpdate
								.updateExpirationTime(taskUpdate
										.getExpiresAt());

						jobsessionDAO.updateJobsession(
								jobsessionDTO.getSessionId(),
								task.getTaskId(), taskUpdate);

					} catch (Exception ex) {
					}
				}
			}
		}

		// Fill in the service id and job id from the stored session when
		// they are not populated
		if (jobsessionDTO.getServiceId() == null
				|| jobsessionDTO.getJobId() == null) {
			try {
				JobsessionDTO jobSession = jobsessionDAO.getJobsession(
						jobsessionDTO.getSessionId(), Long.valueOf(0L));
				jobsessionDTO.setJobId(jobSession.getJobId());
				jobsessionDTO.setServiceId(jobSession.getServiceId());
				jobsessionDTO.setStart(jobSession.getStart());
				jobsessionDTO.setExpiresAt(jobSession.getExpiresAt());
				jobsessionDTO.setSubPolicyType(jobSession.getSubPolicyType());
			} catch (Exception ex) {
			}
		}
		// Without both a service id and a job id, every catalog, retention and rerun step is
		// skipped, and the session keeps the rerun flag the event reported.
		if (jobsessionDTO.getServiceId() != null
				&& jobsessionDTO.getJobId() != null) {
			boolean hasCatalog = false;
			if (!jobsessionDTO.getServiceId().equals(SERVICEID_HYPERVISOR)
					&& !jobsessionDTO.getServiceId()
							.equals(SERVICEID_APPLICATION)
					&& !jobsessionDTO.getServiceId()
							.equals(SERVICEID_CATALOG)) {
				// no catalog info
				update.updateRerun(false);
			} else {

				try {
					// Gets the set of this job's session ids found in either catalog collection.
					// An empty result leaves hasCatalog unset by the check that follows.
					List<Long> sessions = getJobsessionsFromJob(jobsessionDTO
							.getJobId());
					String serviceId = jobsessionDTO.getServiceId();
					if (sessions.size() > 0) {
						// A session found in the catalog has a catalog only if it ended COMPLETED
						// or PARTIAL. A session missing from a non-empty catalog is marked as
						// having none.
						if (sessions.contains(jobsessionDTO.getSessionId())) {
							if (!status.equals(XSBStatus.COMPLETED
									.name())
									&& !status.equals(XSBStatus.PARTIAL
											.name())) {
								update.updateHasCatalog(false);
							} else {
								update.updateHasCatalog(true);

							}
							hasCatalog = true;
						} else {
							// session is not in the catalog
							update.updateHasCatalog(false);
							hasCatalog = false;
						}
					}

					// For the application service, a container session (SNAPSHOT sub-policy or
					// object-storage marker) takes its hasCatalog value from the status alone,
					// overriding the catalog lookup above.
					if (SERVICEID_APPLICATION.equals(jobsessionDTO.getServiceId())
							&& isContainerSession(jobsessionDTO)) {
						if (!status.equals(XSBStatus.COMPLETED.name())
								&& !status.equals(XSBStatus.PARTIAL.name())) {
							update.updateHasCatalog(false);
						} else {
							update.updateHasCatalog(true);
							hasCatalog = true;
						}
					}

					// a cancelled hypervisor or application backup keeps
					// its catalog
					if ((SERVICEID_APPLICATION.equals(serviceId) || SERVICEID_HYPERVISOR
							.equals(serviceId))
							&& jobsessionDTO.getSubPolicyType().equals(
									"BACKUP")
							&& status.equals(XSBStatus.CANCELLED.name())) {
						update.updateHasCatalog(true);
						hasCatalog = true;
					}
				} catch (Exception e) {
				}

				// Get the retention information for the session
				RetentionInfo ret = jobSessionUpdater
						.getJobSessionRetention(jobsessionDTO.getSessionId());
				if (ret.getRetentionUnit() != null) {
					update.updateRetentionUnit(ret.getRetentionUnit());
					// Retention applies only when it is positive and the session has no stored
					// expiry. For the day unit, expiry = start + retention × 86,400,000 ms; for
					// example, start 1,000,000 and 7 days give 605,800,000.
					if (ret.getRetention() != null && ret.getRetention() > 0L) {
						if (ret.getRetentionUnit().equalsIgnoreCase(
								RETENTIONUNIT_DAY)
								&& jobsessionDTO.getExpiresAt() == null) {
							update.updateRetention(ret.getRetention());

							final Long expirationTime = jobsessionDTO
									.getStart()
									+ ret.getRetention()
									* 86400000L;

							// if the job was cancelled before its catalog
							// completed, expire it from the session start
							JobsessionDTO jsession = readJobsession(jobsessionDTO
									.getSessionId());
							// The flag is read from the stored session's context properties, not
							// from the event. When it is explicitly false, the session expires at
							// its own start time instead of at the computed expiration time.
							if (status.equals(XSBStatus.CANCELLED
									.name())
									&& jsession.getContextProperties() != null
									&& jsession.getContextProperties()
											.get("catalogCompletedObjects") != null
									&& !(boolean) jsession
											.getContextProperties()
											.get("catalogCompletedObjects")) {
								update.updateExpirationTime(jobsessionDTO
										.getStart());
							} else {
								update.updateExpirationTime(expirationTime);
							}
						} else {
							// With the count unit, a null expiration time is written rather than a
							// computed one.
							if (ret.getRetentionUnit().equalsIgnoreCase(
									RETENTIONUNIT_COUNT)
									&& jobsessionDTO.getExpiresAt() == null) {
								update.updateExpirationTime(null);
							}
						}
					}
				}
				// The retention info's sub-policy type is recorded only when the session does not
				// already have one. The WORM and rerun steps below still run either way.
				if (ret.getSubPolicyType() != null) {
					if (jobsessionDTO.getSubPolicyType() == null) {
						update.updateSubPolicyType(ret.getSubPolicyType());
					}

					// An SPPOFFLOAD session with WORM protection has hasCatalog forced to false
					// after all earlier checks, and the WORM flag is recorded.
					if (ret.getSubPolicyType().equalsIgnoreCase(SPPOFFLOAD)
							&& ret.isWormProtected()) {
						update.updateHasCatalog(false);
						update.updateWormProtected(ret.isWormProtected());
					}

					try {
						// reset the rerunnable flags of the job's sessions
						jobsessionDAO.resetRerunnableJobsessions(
								jobsessionDTO.getJobId(),
								ret.getSubPolicyType());
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		}

		// Set when the main write fails for any reason except a disk-space concern. When set, the
		// fallback below writes a FAILED status.
		boolean updateFailed = false;
		try {
			JobsessionDTO js = jobsessionDAO.updateJobsession(
					jobsessionDTO.getSessionId(), 0L, update);

			Long start = js.getStart();
			Long end = js.getEnd();
			// The duration is computed from the stored start and end returned by the write, and is
			// written in a second update only when this call changed a time. For example, start
			// 1,000 and end 61,000 give 60,000.
			if (timeUpdated
					&& (start.compareTo(9223372036854765807L) < 0)
					&& (end.compareTo(9223372036854765807L) < 0)) {
				JobsessionDTO upd = new JobsessionDTO();
				Long duration = end - start;
				upd.updateDuration(duration);

				js = jobsessionDAO.updateJobsession(
						jobsessionDTO.getSessionId(), 0L, upd);
			}
		} catch (XSBDiskSpaceConcernException e) {
			// Aborts the session and rethrows, so the job refresh, the alerts and the catalog
			// upkeep below do not run.
			jobsessionDAO.abortJobsession(jobsessionDTO.getSessionId(), 0L);
			logger.error("Failed to update JOB SESSION END. Job session "
					+ jobsessionDTO.getSessionId()
					+ " was aborted due to disk space concern.");
			throw e;
		} catch (Exception ex) {
			updateFailed = true;
			LogUtil.jobLogError(logger, "Failed to update JobsessionEnd information: "
					+ jobsessionDTO.getSessionId());
			// Logs the innermost cause, falling back to the exception itself when there is no
			// nested cause, with an empty message when the cause has none.
			Throwable rootCause = ExceptionUtils.getRootCause(ex);
			if (rootCause == null) {
				rootCause = ex;
			}
			String message = rootCause.getMessage() != null ? rootCause
					.getMessage() : "";
			LogUtil.jobLogError(logger,
					"Caused by: " + rootCause.toString() + ": " + message);
		}

		/* If the update failed, at least mark the session as failed. */
		if (updateFailed) {
			// Only fields the event carried are overwritten: results and status become FAILED and
			// the event's message is kept. If the event had no status, the stored status stays
			// unchanged.
			try {
				JobsessionDTO upd = new JobsessionDTO();
				if (jobsessionDTO.getResults() != null) {
					upd.updateResults(XSBStatus.FAILED);
				}
				if (jobsessionDTO.getStatus() != null) {
					upd.updateStatus(XSBStatus.FAILED.name());
				}
				if (jobsessionDTO.getMessage() != null) {
					upd.updateMessage(jobsessionDTO.getMessage());
				}
				jobsessionDAO.updateJobsession(jobsessionDTO.getSessionId(),
						0L, upd);
			} catch (Exception ex) {
				LogUtil.jobLogError(logger, "Failed to update job session status");
				logger.info("Failed to update job session status");
			}
		}

		// Re-reads the session after all the writes, so the job refresh and the alerts see the
		// final stored status, including a CANCELLED or ABORTED status derived from tasks.
		JobsessionDTO js = jobsessionDAO.getJobsession(
				jobsessionDTO.getSessionId(), 0L);

		if (js.getJobId() != null) {
			// With excludeLastRun true, the next run is not fetched at session end. Only a later
			// start in a final status advances the job's last run.
			updateJobStatus(jobsessionDTO, true, js);
			// send notifications if needed
			if (XSBStatus.FAILED.name().equals(js.getStatus())
					|| XSBStatus.PARTIAL.name().equals(js.getStatus())) {
				// add the alert
				Long policyId = null;
				// The alert's policy id comes from the policy snapshot stored on the session, and
				// is null if there is no snapshot.
				EndeavourPolicyDTO policy = js.getPolicySnapshot();
				if (policy != null) {
					policyId = policy.getId();
				}
				if (XSBStatus.FAILED.name().equals(js.getStatus())) {
					createFailedJobAlert(policyId, js.getJobName(),
							js.getJobId(), js.getSessionId());
				} else if (XSBStatus.PARTIAL.name().equals(js.getStatus())) {
					createPartialJobAlert(policyId, js.getJobName(),
							js.getJobId(), js.getSessionId());
				}
			}
		}

		// Let the job session updater maintain the session's catalog info
		jobSessionUpdater.maintainJobSessionCatalogInfo(js);
	}
	
	/**
	 * True when the sub-policy type is SNAPSHOT (case-insensitive) or the context properties hold
	 * a non-null value under the object-storage key. Null sessions give false.
	 */
	private boolean isContainerSession(JobsessionDTO session) {
        if (session == null)
            return false;
        return isSnapshotSubPolicyType(session.getSubPolicyType()) || isObjectStorageBackup(session);

    }
	
	private boolean isSnapshotSubPolicyType(String subtype) {
        if (subtype != null)
            return subtype.equalsIgnoreCase(SNAPSHOT);
        else
            return false;
    }
	
    private boolean isObjectStorageBackup(JobsessionDTO session) {
        if (session == null || (session.getContextProperties() == null))
            return false;
        
        if(session.getContextProperties().get(CLOUD_OBJECT_STORAGE_BACKUP) != null)
            return true;
        else
            return false;
    }

	/**
	 * Resolves the text of messageName through LogUtil, builds a server alert from it, then
	 * records the message name, a list copy of the parameters and the EN_US language type so the
	 * alert can be rendered again later.
	 */
	public AlertDTO getAlertDTO(Long jobSessionId, String messageName,
			TaskContext taskContext, Object... params) {
		AlertDTO alert = getAlertDTO(jobSessionId, LogUtil.getLogMessage(
				null, messageName, params), taskContext);
		alert.setMessageName(messageName);
		alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
		alert.setMessageLangType(LogMessageLangType.EN_US.name());
		return alert;
	}

	/**
	 * Builds an active, unique SERVER_DOWN warning in the SERVER category, with a data source of
	 * "datasource:" plus the session id and a notification time of now.
	 */
	public AlertDTO getAlertDTO(Long jobSessionId, String message,
			TaskContext taskContext) {
		AlertDTO alert = new AlertDTO();
		alert.setId(null);
		alert.setUUID(null);
		alert.setName(XSBAlert.SERVER_DOWN.name());
		alert.setCategory(XSBCategory.SERVER.name());
		alert.setType(XSBMessageType.WARN.name());
		alert.setThreshold(0L);
		alert.setThresholdWarning(0L);
		alert.setThresholdError(0L);
		alert.setSubType(XSBSubtype.ALERT.name());
		alert.setDataSource("datasource:" + jobSessionId);
		alert.setJobId("1003");
		alert.setJobsessionId(jobSessionId);
		alert.setNotificationTime(new Date());
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		alert.setMessage(message);
		return alert;
	}

	/**
	 * Same as the TaskContext overload, but builds its alert with the two-argument variant below,
	 * so it is a STORAGE JOB_FAILED alert instead of a server alert.
	 */
	public AlertDTO getAlertDTO(Long jobSessionId, String messageName,
			Object... params) {
		AlertDTO alert = getAlertDTO(jobSessionId,
				LogUtil.getLogMessage(null, messageName, params));
		alert.setMessageName(messageName);
		alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
		alert.setMessageLangType(LogMessageLangType.EN_US.name());
		return alert;
	}

	/**
	 * Builds an active, unique JOB_FAILED warning in the STORAGE category, with a data source of
	 * "Maintenance::" plus the session id and a notification time of now.
	 */
	public AlertDTO getAlertDTO(Long jobSessionId, String message) {
		AlertDTO alert = new AlertDTO();
		alert.setId(null);
		alert.setUUID(null);
		alert.setName(XSBAlert.JOB_FAILED.name());
		alert.setCategory(XSBCategory.STORAGE.name());
		alert.setType(XSBMessageType.WARN.name());
		alert.setThreshold(0L);
		alert.setThresholdWarning(0L);
		alert.setThresholdError(0L);
		alert.setSubType(XSBSubtype.ALERT.name());
		alert.setDataSource("Maintenance::" + jobSessionId);
		alert.setJobId("1003");
		alert.setJobsessionId(jobSessionId);
		alert.setNotificationTime(new Date());
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		alert.setMessage(message);
		return alert;
	}

	/**
	 * Adds an ERROR-type JOB_FAILED alert in the JOB category, only when job name, job id and
	 * session id are all non-null. The data source is name and session id joined by a colon; for
	 * example, job "Nightly" session 17 gives "Nightly:17". Any failure is caught so session-end
	 * processing continues.
	 */
	private void createFailedJobAlert(Long policyId, String jobName,
			String jobId, Long jobsessionId) {
		// add the alert
		if (jobName != null && jobId != null && jobsessionId != null) {

			try {
				AlertDTO alert = new AlertDTO();
				alert.setId(null);
				alert.setUUID(null);
				alert.setName(XSBAlert.JOB_FAILED.name());
				alert.setCategory(XSBCategory.JOB.name());

				alert.setThreshold(0L);
				alert.setThresholdWarning(0L);
				alert.setThresholdError(0L);
				alert.setType(XSBMessageType.ERROR.name());
				alert.setSubType(XSBSubtype.ALERT.name());
				alert.setDataSource(jobName + ":" + jobsessionId);
				alert.setPolicyId(policyId);
				alert.setJobId(jobId);
				alert.setJobsessionId(jobsessionId);
				alert.setNotificationTime(null);
				alert.setStatus(XSBStatus.ACTIVE.name());
				alert.setUnique(true);
				alert.setRetention(0L);
				String messageName = "ALERT_JOB_FAILED";
				// The same parameter array feeds both the rendered message and the stored
				// parameter list, so the two always match.
				Object[] params = new Object[] { jobName, jobId, jobsessionId };
				alert.setMessage(LogUtil.getLogMessage(null, messageName,
						params));
				alert.setMessageName(messageName);
				alert.setMessageParams(new ArrayList<Object>(Arrays
						.asList(params)));
				notificationDAO.addAlert(alert, true);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Same as createFailedJobAlert, but the alert is a WARN-type JOB_PARTIAL alert using the
	 * partially-succeeded message.
	 */
	private void createPartialJobAlert(Long policyId, String jobName,
			String jobId, Long jobsessionId) {
		// add the alert
		if (jobName != null && jobId != null && jobsessionId != null) {

			try {
				AlertDTO alert = new AlertDTO();
				alert.setId(null);
				alert.setUUID(null);
				alert.setName(XSBAlert.JOB_PARTIAL.name());
				alert.setCategory(XSBCategory.JOB.name());

				alert.setThreshold(0L);
				alert.setThresholdWarning(0L);
				alert.setThresholdError(0L);
				alert.setType(XSBMessageType.WARN.name());
				alert.setSubType(XSBSubtype.ALERT.name());
				alert.setDataSource(jobName + ":" + jobsessionId);
				alert.setPolicyId(policyId);
				alert.setJobId(jobId);
				alert.setJobsessionId(jobsessionId);
				alert.setNotificationTime(null);
				alert.setStatus(XSBStatus.ACTIVE.name());
				alert.setUnique(true);
				alert.setRetention(0L);
				String messageName = "ALERT_JOB_PARTIALLY_SUCCEEDED";
				alert.setMessage(LogUtil.getLogMessage(null, messageName,
						jobName, jobId, jobsessionId));
				alert.setMessageName(messageName);
				alert.setMessageParams(new ArrayList<Object>(Arrays.asList(
						jobName, jobId, jobsessionId)));
				notificationDAO.addAlert(alert, true);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns the union of session ids recorded for the job in both catalog collections. The
	 * HashSet removes ids present in both, so snapshots {5,6} and recovery points {6,7} give
	 * [5,6,7] in no fixed order. A null job id gives an empty list.
	 */
	private List<Long> getJobsessionsFromJob(String jobId) {
		Set<Long> sessions = new HashSet<Long>();
		if (jobId == null) {
			return new ArrayList<Long>();
		}
		// Only when the catalog manager is configured
		if (catalogManager != null) {
			CatalogOperations catalogOp = null;
			try {
				// 1) Retrieve the catalog provider from catalog manager
				catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

				// 1a) Get all the sessions from StorageCatalogSnapshot
				FilterCriteria filterForDistinct = new FilterCriteria();
				// Add the filter criteria for job id
				filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
						jobId);

				List<Long> snapshotRecords = null;
				snapshotRecords = catalogOp.getDistinctRecords(
						JOB_STORAGECATALOGSNAPSHOT, JOB_SESSIONID,
						FilterCriteria.CollectionCriteria.VERSIONONLY,
						filterForDistinct, Long.class);

				// 1b) Get all the sessions from RecoveryPoint
				List<Long> recoveryPointRecords = null;
				recoveryPointRecords = catalogOp.getDistinctRecords(
						JOB_RECOVERYPOINT, JOB_SESSIONID,
						FilterCriteria.CollectionCriteria.VERSIONONLY,
						filterForDistinct, Long.class);

				// Both lookups finish before either result is added. If the second lookup throws
				// XSBRecordDoesNotExistException, the result is empty even when the first one
				// found sessions.
				sessions.addAll(snapshotRecords);
				sessions.addAll(recoveryPointRecords);
			} catch (XSBRecordDoesNotExistException e) {
			}
		}
		return new ArrayList<Long>(sessions);
	}
	
	/**
	 * On job session start
	 */
	public void jobsessionStartedX(JobsessionDTO jobsessionDTO, boolean newStart) {
		final JobsessionDTO update = getJobsessionUpdates(jobsessionDTO);
		long now = new Date().getTime();
		if (newStart) {
			update.updateStart(now);
		}
		if (jobsessionDTO.getStatus() == null) {
			update.updateStatus(XSBStatus.RUNNING.name());
		}
		// record the sub policy type of the session
		JobsessionDTO updatedSession = null;
		try {
	        String subPolicyType =  jobSessionUpdater.getJobSubPolicyType(jobsessionDTO.getSessionId());
	        if (subPolicyType != null){
	            update.updateSubPolicyType(subPolicyType);
	        }
	        updatedSession = jobsessionDAO.updateJobsession(jobsessionDTO.getSessionId(), 0L, update);
	        updateJobStatus(updatedSession, false, updatedSession);
		} catch (XSBDiskSpaceConcernException e) {
            jobsessionDAO.abortJobsession(jobsessionDTO.getSessionId(), 0L);
            logger.error("Failed to update JOB SESSION START. Job session " + jobsessionDTO.getSessionId() + " was aborted due to disk space concern.");
            throw e;
        }
	}
	
	/**
     * On job session start
     */
    @Override
    public void jobsessionStarted(JobsessionDTO jobsessionDTO) {
        jobsessionStartedX(jobsessionDTO, true);
    }
    
    /**
    *  JobSession restarted
    */
   @Override
   public void jobsessionRestarted(JobsessionDTO jobsessionDTO) {
       // A restart reuses the start path but keeps the session's stored start time.
       jobsessionStartedX(jobsessionDTO, false);
   }
    
	/**
	 * Job session updated
	 */
	@Override
	public void jobsessionUpdated(JobsessionDTO jobsessionDTO) {
		// Writes only the fields the event carried to the session row (task id 0L).
		// updateSessionProgress uses this method to store the rolled-up percentage.
		JobsessionDTO update = getJobsessionUpdates(jobsessionDTO);
		try {
		    jobsessionDAO.updateJobsession(jobsessionDTO.getSessionId(), 0L, update);
		} catch (XSBDiskSpaceConcernException e) {
            jobsessionDAO.abortJobsession(jobsessionDTO.getSessionId(), 0L);
            logger.error("Failed to update JOB SESSION INFO. Job session " + jobsessionDTO.getSessionId() + " was aborted due to disk space concern.");
            throw e;
        }
 
		Long jobId = null;
		String policyId = null;
		if (jobsessionDTO.getJobId() != null) {
			jobId = Long.parseLong(jobsessionDTO.getJobId());
		}
	}

	/**
	 * Copies the sessions into a task-typed list. addAll compiles because JobsessionDTO is a
	 * subtype of TaskDTO.
	 */
	private List<TaskDTO> convertTasks(List<JobsessionDTO> tasks) {
		List<TaskDTO> results = new ArrayList<>(tasks.size());
		results.addAll(tasks);
		return results;
	}

	/**
	 * Lists job tasks filtered by status
	 */
	@Override
	public List<TaskDTO> listJobTaskByStatus(Long sessionId, XSBStatus status) {
		// Searches tasks only, for one session and one status. Results come from getCurrentPage of
		// the search result.
		JobsessionSearchCriteria jC = new JobsessionSearchCriteria();
		List<Long> sList = new ArrayList<Long>();
		sList.add(sessionId);
		jC.setJobSessions(sList);
		List<String> stList = new ArrayList<String>();
		stList.add(status.name());
		jC.setJobStatuses(stList);
		jC.setTaskOnly();
		return convertTasks(jobsessionDAO.searchJobsessions(jC)
				.getCurrentPage());
	}

	/**
	 * Lists job sessions filtered by status
	 */
	@Override
	public List<JobsessionDTO> listJobsessionByStatus(XSBStatus status) {
		JobsessionSearchCriteria jC = new JobsessionSearchCriteria();
		List<String> stList = new ArrayList<String>();
		stList.add(status.name());
		jC.setJobStatuses(stList);
		// Searches job sessions only (not tasks) in the given status, and returns the current page
		// of the result.
		jC.setJobOnly();
		return jobsessionDAO.searchJobsessions(jC).getCurrentPage();
	}

	/**
	 * Lists job sessions filtered by statuses and jobId
	 */
	@Override
	public List<JobsessionDTO> listJobsessionsByJobStatuses(String jobId,
			List<String> stList) {
		JobsessionSearchCriteria jC = new JobsessionSearchCriteria();
		// A null job id adds no job filter, which lets the overload below search across all jobs.
		if (jobId != null) {
			List<String> jobList = new ArrayList<String>();
			jobList.add(jobId);
			jC.setJobs(jobList);
		}
		jC.setJobStatuses(stList);
		jC.setJobOnly();
		return jobsessionDAO.searchJobsessions(jC).getCurrentPage();
	}

	/**
	 * Lists job sessions filtered by statuses
	 */
	@Override
	public List<JobsessionDTO> listJobsessionsByJobStatuses(
			List<String> stList) {
		return listJobsessionsByJobStatuses(null, stList);
	}

	/**
	 * Lists job sessions filtered by time range
	 */
	@Override
	public List<JobsessionDTO> listJobsessions(Long start, Long end) {
		JobsessionSearchCriteria jC = new JobsessionSearchCriteria();
		// Both bounds must be non-null; they are unboxed into the later-than and earlier-than
		// dates of the search.
		jC.setJobLaterThan(new Date(start.longValue()));
		jC.setJobEarlierThan(new Date(end.longValue()));
		jC.setJobOnly();
		return jobsessionDAO.searchJobsessions(jC).getCurrentPage();
	}

	/**
	 * Lists all job tasks
	 */
	@Override
	public List<TaskDTO> listTasks(Long sessionId) {
		JobsessionSearchCriteria jC = new JobsessionSearchCriteria();
		List<Long> sList = new ArrayList<Long>();
		sList.add(sessionId);
		jC.setJobSessions(sList);
		jC.setTaskOnly();

		return convertTasks(jobsessionDAO.searchJobsessions(jC)
				.getCurrentPage());
	}

	/**
	 * Reads job session details
	 */

	public JobsessionDTO readJobsession(Long sessionId) {
		JobsessionDTO jobsessionDTO = jobsessionDAO.getJobsession(
				sessionId, Long.valueOf(0L));
		return jobsessionDTO;
	}

	/**
	 * Reads job task details
	 */

	public TaskDTO readTask(Long sessionId, Long taskId) {
		// Task id 0L reads the session itself, as readJobsession does. A real task id reads that
		// task's row.
		return jobsessionDAO.getJobsession(sessionId, taskId);
	}

	/**
	 * Returns a {@link JobsessionDTO} instance on the basis of supplied
	 * {@link TaskDTO} instance.
	 * 
	 */
	private JobsessionDTO getTaskUpdates(TaskDTO taskDTO, boolean isTaskEnd) {
		// Builds a sparse task update from the non-null fields. A FAILED or STOPPED task whose
		// results are CANCELLED or ABORTED is stored with that status instead; for example,
		// STOPPED with results CANCELLED is stored as CANCELLED. At task end that case is also
		// stamped with an end time.
		JobsessionDTO update = new JobsessionDTO();

		if (taskDTO.getPercent() != null) {
			update.updatePercent(taskDTO.getPercent());
		}

		if (taskDTO.getStatus() != null) {
			update.updateStatus(taskDTO.getStatus());
			if ((taskDTO.getStatus().equals(XSBStatus.FAILED
					.name()) || taskDTO.getStatus().equals(
					XSBStatus.STOPPED.name()))
					&& taskDTO.getResults() != null) {
				if (taskDTO.getResults().equals(
						XSBStatus.CANCELLED.name())) {
					update.updateStatus(XSBStatus.CANCELLED
							.name());
				} else if (taskDTO.getResults().equals(
						XSBStatus.ABORTED.name())) {
					update.updateStatus(XSBStatus.ABORTED.name());
				}
				// isTaskEnd is only set by taskEnded, so set the end time
				if (isTaskEnd) {
					update.updateEnd(new Date().getTime());
				}
			}

			// a completed task always reports 100 percent
			if (taskDTO.getStatus().equals(XSBStatus.COMPLETED.name())) {
				update.updatePercent(100);
			}
		}

		if (taskDTO.getResourceId() != null) {
			update.updateResourceId(taskDTO.getResourceId());
		}

		if (taskDTO.getTrackingId() != null) {
			update.updateTrackingId(taskDTO.getTrackingId());
		}

		if (taskDTO.getResults() != null) {
			update.updateResults(taskDTO.getResults());
		}

		if (taskDTO.getStatistics() != null) {
			update.updateStatistics(taskDTO.getStatistics());
		}

		if (taskDTO.getMessage() != null) {
			update.updateMessage(taskDTO.getMessage());
		}

		if (taskDTO.getDescription() != null) {
			update.updateDescription(taskDTO.getDescription());
		}

		if (taskDTO.getProperties() != null) {
			update.updateProperties(taskDTO.getProperties());
		}
		return update;
	}

	/**
	 * Marks task end
	 */
	@Override
	public void taskEnded(TaskDTO taskDTO) {

		// The end time is stamped unless the reported status is ABORTED. An aborted task gets a
		// start of now only when its stored start is above the threshold or below 1. The session
		// percentage is recomputed only when the update carries a percent, which a COMPLETED task
		// always does.
		JobsessionDTO update = getTaskUpdates(taskDTO, true);

		Long endTime = new Date().getTime();
		if (!XSBStatus.ABORTED.name().equals(taskDTO.getStatus())) {
			update.updateEnd(endTime);
		} else {
			try {
				JobsessionDTO jobSession = jobsessionDAO.getJobsession(
						taskDTO.getSessionId(), taskDTO.getTaskId());
				if (jobSession.getStart() > 9223372036854765807L
						|| jobSession.getStart() < 1L) {
					update.updateStart(endTime);
				}
			} catch (Exception ex) {
			}
		}
		try {
			jobsessionDAO.updateJobsession(taskDTO.getSessionId(),
					taskDTO.getTaskId(), update);
		} catch (XSBDiskSpaceConcernException e) {
            // On a disk-space failure only this task is aborted, not the whole session, and the
            // exception is rethrown.
            jobsessionDAO.abortJobsession(taskDTO.getSessionId(), taskDTO.getTaskId());
            logger.error("Failed to update TASK END. Job session " + taskDTO.getSessionId() + ", task " + taskDTO.getTaskId() + " was aborted due to disk space concern.");
            throw e;
        }
		// update the job percentage
		if (update.getPercent() != null) {
			updateSessionProgress(taskDTO.getSessionId());
		}
	}

	/**
	 * Marks task start
	 */
	@Override
	public void taskStarted(TaskDTO taskDTO) {
		// Forces the start to now and the status to RUNNING, overriding any status from the event.
		// The session percentage is not recomputed here.
		JobsessionDTO update = getTaskUpdates(taskDTO, false);
		update.updateStart(new Date().getTime());

		update.updateStatus(XSBStatus.RUNNING.name());
		try {
		    jobsessionDAO.updateJobsession(taskDTO.getSessionId(), taskDTO.getTaskId(), update);
		} catch (XSBDiskSpaceConcernException e) {
		    jobsessionDAO.abortJobsession(taskDTO.getSessionId(), taskDTO.getTaskId());
		    logger.error("Failed to update TASK START. Job session " + taskDTO.getSessionId() + ", task " + taskDTO.getTaskId() + " was aborted due to disk space concern.");
            throw e;
		}
		
	}

	/**
	 * Marks task update
	 */

	@Override
	public synchronized void taskUpdated(TaskDTO taskDTO) {
		// The method is synchronized on this bean, so its task updates run one at a time. When a
		// ConcurrentModificationException is in the cause chain, it waits 100 ms and tries once
		// more, and a second failure propagates. Other failures, including the rethrown disk-space
		// exception after the abort, stop in this catch, and progress is still recomputed.
		final JobsessionDTO update = getTaskUpdates(taskDTO, false);
		try {
			attemptToUpdate(taskDTO, update);
		} catch (Exception e) {
			if (ExceptionUtils.indexOfType(e,
					ConcurrentModificationException.class) != -1) {
				logger.warn(
						"Failed to update task due to ConcurrentModificationException. Will retry in 100 ms...",
						e);
				sleep(TASK_UPDATE_RETRY_MS);
				attemptToUpdate(taskDTO, update);
			}
		}

		if (update.getPercent() != null) {
			updateSessionProgress(taskDTO.getSessionId());
		}
	}

	/**
	 * An interruption during the pause is logged and the method returns early.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			logger.error("Error occurred while trying to sleep.", e);
		}
	}

	/**
	 * A single write of the task update. On a disk-space failure it aborts that task and rethrows,
	 * so taskUpdated's retry sees the same exception type.
	 */
	private void attemptToUpdate(TaskDTO taskDTO, JobsessionDTO update) {
		try {
			jobsessionDAO.updateJobsession(taskDTO.getSessionId(),
					taskDTO.getTaskId(), update);
		} catch (XSBDiskSpaceConcernException e) {
            jobsessionDAO.abortJobsession(taskDTO.getSessionId(), taskDTO.getTaskId());
            logger.error("Failed to update TASK INFO. Job session " + taskDTO.getSessionId() + ", task " + taskDTO.getTaskId() + " was aborted due to disk space concern.");
            throw e;
        }		
	}

	/**
	 * @return the jobsessionDAO
	 */
	public JobsessionDAO getJobsessionDAO() {
		return jobsessionDAO;
	}

	/**
	 * @param jobsessionDAO
	 *            the jobsessionDAO to set
	 */
	@Autowired
	public void setJobsessionDAO(JobsessionDAO jobsessionDAO) {
		this.jobsessionDAO = jobsessionDAO;
	}

	/**
	 * @return the endeavourJobDAO
	 */
	public EndeavourJobDAO getEndeavourJobDAO() {
		return endeavourJobDAO;
	}

	/**
	 * @param endeavourJobDAO
	 *            the endeavourJobDAO to set
	 */
	@Autowired
	public void setEndeavourJobDAO(EndeavourJobDAO endeavourJobDAO) {
		this.endeavourJobDAO = endeavourJobDAO;
	}

	/**
	 * @return the endeavourPolicyDAO
	 */
	public EndeavourPolicyDAO getEndeavourPolicyDAO() {
		return endeavourPolicyDAO;
	}

	/**
	 * @param endeavourPolicyDAO
	 *            the endeavourPolicyDAO to set
	 */
	@Autowired
	public void setEndeavourPolicyDAO(EndeavourPolicyDAO endeavourPolicyDAO) {
		this.endeavourPolicyDAO = endeavourPolicyDAO;
	}

	/**
	 * @return the messageResource
	 */
	public MessageSource getMessageResource() {
		return messageResource;
	}

	/**
	 * @param messageResource
	 *            the messageResource to set
	 */
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	/**
	 * Setter method for authService.
	 * 
	 * @param authService
	 *            the authService to set
	 */
	@Autowired
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	/***
	 * Setter method for the Security Helper.
	 * 
	 * @param securityHelper
	 *            the security helper
	 */
	@Autowired
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Long getNextFireTime(String jobId) {
		// Logs in as the native admin, queries the fire-time endpoint with the job's JSON filter,
		// and deletes that login in the finally block even if the request fails. Returns the
		// smallest "datetime" in the "firetimes" list, or Long.MAX_VALUE when the list is empty.
		String query = String.format(FIRETIME_QUERY, jobId);
		Map remote = null;
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();

		try {
			HttpEntity<Object> request = HttpUtil
					.getHttpRequestWithHeaders(sessionId.getID());
			ResponseEntity<Map> response = new CustomRestTemplate()
					.exchange(FIRETIME_ENDPOINT, HttpMethod.GET, request,
							Map.class, query);
			remote = response.getBody();
		} finally {
			authService.deleteSession(sessionId);
		}
		@SuppressWarnings("rawtypes")
		List firetimes = (List) remote.get("firetimes");
		if (!firetimes.isEmpty()) {
			int n = firetimes.size();
			Long earliest = 0L;
			for (int i = 0; i < n; i++) {
				Map firetime = (Map) firetimes.get(i);
				Long datetime = Long.parseLong(firetime.get("datetime")
						.toString());
				// Keeps the smallest value seen so far. For example, firetimes 300, 120 and 450
				// return 120.
				if (earliest == 0L || earliest > datetime) {
					earliest = datetime;
				}
			}
			return earliest;
		} else {
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Sets the session percentage to the weighted average sum(percent × weight) / sum(weight),
	 * using integer division. For example, weight 2 at 50% and weight 1 at 100% give 200 / 3 = 66.
	 * Tasks without a weight are ignored. A weighted task without a percent counts toward the
	 * total only. With a total weight of 0 the result is 0.
	 */
	private void updateSessionProgress(Long sessionId) {

		List<TaskDTO> tasks = listTasks(sessionId);

		int total = 0, percent = 0;

		for (TaskDTO task : tasks) {

			if (task.getWeight() != null) {

				total += (int) (long) task.getWeight();

				if (task.getPercent() != null) {

					percent += (int) (long) task.getPercent() * (int) (long) task.getWeight();
				}
			}

		}

		if (total != 0) {
			percent = percent / total;
		}

		JobsessionDTO session = new JobsessionDTO();

		session.setSessionId(sessionId);
		session.setPercent(percent);

		// Stores the percentage through jobsessionUpdated, so the same disk-space abort applies to
		// this write.
		jobsessionUpdated(session);

	}

	/**
	 * Terminate all jobs in recoverable states
	 */
	@Override
	public void abortAll() {
		// Delegates to the DAO, which aborts sessions in bulk with no per-session handling here.
		jobsessionDAO.abortAll();
	}

	/**
	 * Resume all aborted jobs
	 */
	@Override
	public void resumeAll() {

	}

	/**
	 * When the snapshot has no spec but has specStr, Jackson parses that JSON into a
	 * Map<String,Object> and stores it as the spec. A parse failure is logged at info level, and
	 * the spec stays null.
	 */
	private void setSpecForEndeavourPolicyDTO(JobsessionDTO dto){
		if(dto !=null){
			EndeavourPolicyDTO policyDTO = dto.getPolicySnapshot();
			if( policyDTO !=null ){
				if(policyDTO.getSpec() !=null){
					policyDTO.setSpec(policyDTO.getSpec());
				}else if (policyDTO.getSpecStr() != null) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						// deserialize the JSON spec into a generic map
						TypeReference<Map<String,Object>> mapTypeRef = 
								new TypeReference<Map<String,Object>>() {};
						Map<String,Object> map = mapper.readValue(policyDTO.getSpecStr(), mapTypeRef);
						policyDTO.setSpec(map);

					} catch(Exception e) { 
						logger.info("Conversion of specStr failed", e);
					}
				}
			}
		}
	}

	/**
	 * Clears the parsed spec on the session's policy snapshot and leaves specStr as it is.
	 */
	private void resetSpecForEndeavourPolicyDTO(JobsessionDTO dto){
		if(dto !=null){
			EndeavourPolicyDTO policyDTO = dto.getPolicySnapshot();
			if( policyDTO !=null ){
				policyDTO.setSpec( null );
			}
		}
	}
	public RestClientFactory getRestClientFactory() {
		return restClientFactory;
	}

	@Autowired
	public void setRestClientFactory(RestClientFactory restClientFactory) {
		this.restClientFactory = restClientFactory;
	}
}
