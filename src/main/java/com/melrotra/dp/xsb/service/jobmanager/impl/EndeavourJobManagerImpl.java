package com.melrotra.dp.xsb.service.jobmanager.impl;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.Operation;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBExecutorAccessException;
import com.melrotra.dp.xsb.commons.XSBNotCompletedException;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotAllowToDeleteInRunningJobExeception;
import com.melrotra.dp.xsb.commons.policy.XSBJobNotStartableException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorFactory;
import com.melrotra.dp.xsb.persistence.dao.ConstantDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ConstantDTO;
import com.melrotra.dp.xsb.persistence.dto.ConstantName;
import com.melrotra.dp.xsb.persistence.dto.ConstantSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.ConstantType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobStatistics;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;
import com.melrotra.dp.xsb.service.jobmanager.JobCensus;
import com.melrotra.dp.xsb.service.jobmanager.context.JobsessionContextImpl;
import com.melrotra.dp.xsb.service.jobmanager.logging.JobAction;
import com.melrotra.dp.xsb.service.jobmanager.logging.Messages;
import com.melrotra.dp.xsb.service.jobmanager.sb.SBJobManager;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("endeavourJobmanager")
@Scope("prototype")
public class EndeavourJobManagerImpl extends XSBBaseServiceImpl implements
		EndeavourJobManager {

	private final static Logger logger = LoggerFactory
			.getLogger(EndeavourJobManagerImpl.class);

	private SBJobManager sbJobManager;
	private JobExecutorFactory jobExecutorFactory;

	private ConstantDAO constantDAO;
	private EndeavourJobDAO endeavourJobDAO;
	private EndeavourPolicyDAO endeavourPolicyDAO;
	private JobsessionDAO jobsessionDAO;
	private EndeavourJobCensus endeavourJobCensus;
	private HttpAuditLogger httpAuditLogger;

	private final static String JOB_EVENT_MESSAGE = "{0} job {1} with id {2}. Policy associated with job is {3}.";

	public EndeavourJobManagerImpl(SessionManager sessionManager,
			ExceptionTranslator excTranslator) {
		initialize(sessionManager, excTranslator);
	}

	/**
	 * Stops job session.
	 * 
	 * @param jobsessionId
	 *            job session identifier.
	 * @param params
	 */
	@Override
	public void stop(Long jobsessionId, Map<String, Object> params) {
		try {
			// Runtime failures are logged and translated to a user-mode exception. stopJob counts
			// such a failure as a session that did not stop.
			this.sbJobManager.stop(jobsessionId, params);
		} catch (RuntimeException e) {
			logger.error("JobManager failed to stop job.");
			throw excTranslator.createUsermodeException(e);
		}
	}

	/**
	 * Resumes a suspended job session.
	 * 
	 * @param jobsessionId
	 *            job session identifier.
	 * @param params
	 *            suggested job options.
	 */
	@Override
	public void resume(Long jobsessionId, Map<String, Object> params) {
		try {
			this.sbJobManager.resume(jobsessionId, params);
		} catch (RuntimeException e) {
			logger.error("JobManager failed to resume job.");
			throw excTranslator.createUsermodeException(e);
		}
	}

	/**
	 * Cancels a job session.
	 * 
	 * @param jobsessionId
	 *            job session identifier.
	 * @param params
	 */
	@Override
	public void cancel(Long jobsessionId, Map<String, Object> params) {
		try {
			this.sbJobManager.cancel(jobsessionId, params);
		} catch (RuntimeException e) {
			logger.error("JobManager failed to cancel job.");
			throw excTranslator.createUsermodeException(e);
		}
	}

	/**
	 * Custom job action.
	 * 
	 * @param actionName
	 *            Action name
	 * @param jobsessionId
	 *            job session identifier.
	 * @param params
	 *            Additional parameters.
	 */
	@Override
	public void customAction(String actionName, Long jobsessionId,
			Map<String, Object> params) {
		try {
			this.sbJobManager.customAction(actionName, jobsessionId, params);
		} catch (Exception e) {
			logger.error("Failed to process custom action " + actionName
					+ " of job session " + jobsessionId + ": ", e);
			// Unlike stop, resume and cancel, this rethrows the original exception without
			// translating it.
			throw e;
		}
	}

	/**
	 * Runs in-depth query to retrieve current status of the session. The method
	 * may be time consuming.
	 * 
	 * @param jobsessionId
	 *            job session identifier.
	 * @return Current status of the session.
	 */
	@Override
	public XSBStatus getLiveStatus(Long jobsessionId) {
		try {
			return this.sbJobManager.getXsbStatus(jobsessionId);
		} catch (RuntimeException e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

	/**
	 * Starts an endeavour defined job by its unique identifier.
	 * 
	 * @param jobId
	 *            job id
	 * @param params
	 *            runtime parameters.
	 * @return Jobsession ID.
	 */
	@Override
	public Long start(String jobId, Map<String, Object> params) {
		logger.info("JobManager start job.");
		boolean okToStart = true;
		try {
			// A failed read is only logged and leaves okToStart true, so the start is still
			// attempted. Only a job whose status is SUSPENDED or HELD is refused, and a null
			// status counts as startable.
			EndeavourJobDTO job = endeavourJobDAO.read(Long.valueOf(jobId));
			if (null != job.getStatus()) {
				if (job.getStatus().equals(XSBStatus.SUSPENDED.name())
						|| job.getStatus().equals(XSBStatus.HELD.name()))
					okToStart = false;
			}

		} catch (Exception x) {
			logger.error("Problem in getting job info, reason: ", x);
		}
		if (!okToStart) {
			logger.error("JobManager failed to start job.");
			throw new XSBJobNotStartableException("Cannot start job " + jobId
					+ " because it is suspended.");
		}
		try {
			Long jobSessionId = this.sbJobManager.start(jobId, params);
			// The audit entry is written only after the session has started. A failure while
			// auditing is translated like a start failure even though the session is already
			// running.
			auditLogAction(JobAction.START, jobId);
			return jobSessionId;
		} catch (Exception e) {
			logger.error("JobManager failed to start job.");
			throw excTranslator.createUsermodeException(e);
		}
	}

	/**
	 * Method that performs the audit log
	 * 
	 * @param action
	 * @param jobId
	 */
	private void auditLogAction(JobAction action, String jobId) {
		// A job ID that is not numeric throws NumberFormatException here.
		auditLogActionString(action.getVerb(), Long.valueOf(jobId));
	}

	/**
	 * Method that performs the audit log
	 * 
	 * @param action
	 * @param jobId
	 */
	private void auditLogActionString(String action, Long jobId) {
		// The job is read again only to put its name in the audit message.
		EndeavourJobDTO job = endeavourJobDAO.read(jobId);
		this.httpAuditLogger.logByKeyWithParameters(Operation.ACTION,
				Messages.Keys.ACTION, new Object[] { action, job.getName() });
	}

	/**
	 * Stops all job sessions from the specified job.
	 * 
	 * @param jobId
	 *            job id
	 */
	@Override
	public void stopJob(String jobId) {
		List<JobsessionDTO> jobList = jobsessionDAO
				.getStoppableJobsessions(jobId);
		// An empty list of stoppable sessions is reported as a missing record, not treated as a
		// no-op.
		if (jobList.size() < 1)
			throw new XSBRecordDoesNotExistException();

		int jobs = 0;
		// Every session is tried even after one fails. If any failed, XSBNotCompletedException is
		// thrown after the loop and no audit entry is written.
		for (JobsessionDTO job : jobList) {
			try {
				stop(job.getSessionId(), null);
				jobs++;
			} catch (Exception e) {
				logger.error("Problem in stopping job " + job.getSessionId()
						+ ", reason: ", e);
			}
		}
		if (jobs < jobList.size()) {
			logger.error("JobManager failed to stop job.");
			throw new XSBNotCompletedException();
		}

		auditLogAction(JobAction.STOP, jobId);
	}

	/**
	 * Halts the specified job.
	 * 
	 * @param jobId
	 *            job id
	 */
	@Override
	public void haltJob(String jobId) {
		haltJob(jobId, false);
	}

	/**
	 * Places the specified job on hold.
	 * 
	 * @param jobId
	 *            job id
	 * @param systemHold
	 *            is true, indicates that the job is being put on hold by the
	 *            system; otherwise the user has put it on hold.
	 */
	@Override
	public void haltJob(String jobId, boolean systemHold) {
		try {
			EndeavourJobDTO job = endeavourJobDAO.read(Long.valueOf(jobId));
			// Holding a job that is already HELD writes nothing and adds no audit entry. Any
			// failure, including a null status, is reported as XSBRecordDoesNotExistException.
			if (!job.getStatus().equals(XSBStatus.HELD.name())) {
				EndeavourJobDTO update = new EndeavourJobDTO();
				update.updateStatus(XSBStatus.HELD.name());
				// Only a system hold sets the flag. A user hold changes the status alone and
				// leaves any existing flag as it is.
				if (systemHold) {
					job.setSystemHold(systemHold);
					update.updateFlags(job.getFlags());
				}
				endeavourJobDAO.update(job.getId(), update);

				auditLogAction(JobAction.HALT, jobId);
			}
		} catch (Exception e) {
			logger.error("JobManager failed to halt job", e);
			throw new XSBRecordDoesNotExistException();
		}
	}

	/**
	 * Removes the hold from the specified job.
	 * 
	 * @param jobId
	 *            job id
	 */
	@Override
	public void releaseJob(String jobId) {
		releaseJob(jobId, false);
	}

	/**
	 * Removes the hold from the specified job.
	 * 
	 * @param jobId
	 *            job id
	 * @param systemHold
	 *            is true, indicates that the system is allowing the job to be
	 *            released. Otherwise, the user is attempting to release the
	 *            job.
	 */
	@Override
	public void releaseJob(String jobId, boolean systemHold) {
		try {
			EndeavourJobDTO job = endeavourJobDAO.read(Long.valueOf(jobId));
			// Both SUSPENDED and HELD become IDLE. Any other status is left alone and gets no
			// audit entry.
			if (job.getStatus().equals(XSBStatus.SUSPENDED.name())
					|| job.getStatus().equals(XSBStatus.HELD.name())) {
				EndeavourJobDTO update = new EndeavourJobDTO();
				update.updateStatus(XSBStatus.IDLE.name());
				// The system-hold flag is cleared only by a system release. A user release still
				// moves the status to IDLE but leaves the flag set.
				if (systemHold && job.isSystemHold()) {
					job.setSystemHold(false);
					update.updateFlags(job.getFlags());
				}
				endeavourJobDAO.update(job.getId(), update);

				auditLogAction(JobAction.RELEASE, jobId);
			}
		} catch (Exception e) {
			logger.error("JobManager failed to release job", e);
			throw new XSBRecordDoesNotExistException();
		}
	}

	/**
	 * Cancels all job sessions associated with the specified job.
	 * 
	 * @param jobId
	 *            job id
	 * @param params
	 *            runtime parameters
	 */
	@Override
	public void cancelJob(String jobId, Map<String, Object> params) {
		List<JobsessionDTO> jobList = jobsessionDAO
				.getCancelableJobsessions(jobId);
		if (jobList.size() < 1)
			throw new XSBRecordDoesNotExistException();

		int jobs = 0;
		// The same params go to every session, and failures are counted as in stopJob.
		for (JobsessionDTO job : jobList) {
			try {
				cancel(job.getSessionId(), params);
				jobs++;
			} catch (Exception e) {
				logger.error("Problem in cancelling job " + job.getSessionId()
						+ ", reason: ", e);
			}
		}
		if (jobs < jobList.size()) {
			logger.error("JobManager failed to cancel job.");
			throw new XSBNotCompletedException();
		}

		try {
			EndeavourJobDTO job = endeavourJobDAO.read(Long.valueOf(jobId));
			// A held or suspended job keeps its status after its sessions are cancelled, and any
			// other status becomes CANCELLED. A failure here is only logged, because the sessions
			// are already cancelled.
			if (!job.getStatus().equals(XSBStatus.SUSPENDED.name())
					&& !job.getStatus().equals(XSBStatus.HELD.name())) {
				EndeavourJobDTO update = new EndeavourJobDTO();
				update.updateStatus(XSBStatus.CANCELLED.name());
				endeavourJobDAO.update(job.getId(), update);

				auditLogAction(JobAction.CANCEL, jobId);
			}
		} catch (Exception e) {
			logger.error("Problem in updating job, reason: ", e);
		}
	}

	@Autowired
	public void setSbJobManager(SBJobManager jobman) {
		this.sbJobManager = jobman;
	}

	/**
	 * Get the job executor type key for the given policy DTO. The job executor
	 * type key corresponds to the service ID for policies that support it;
	 * otherwise, the type and sub-type are used.
	 * 
	 * @param policy
	 *            Policy DTO. Cannot be null.
	 * @return Job executor type key.
	 */
	private String getJobExecutorType(EndeavourPolicyDTO policy) {
		// Use service ID when is available; otherwise, use type and sub-type.
		return (policy.getServiceId() != null && policy.getServiceId().length() > 0) ? policy
				.getServiceId() : (policy.getType() + "." + policy
				.getSubType());
	}

	/**
	 * Notify the executor of a job request lifecycle event; e.g., creating,
	 * updating, deleting jobs.
	 * 
	 * @param jobEvent
	 *            Job request event to notify to the executor
	 * @param preEvent
	 *            Indicates if the event is being broadcast before or after the
	 *            regular processing.
	 * @param jobExecutor
	 *            Job executor. It may be null for which no notification is
	 *            performed.
	 */
	public void notifyExecutor(JobEvent jobEvent, boolean preEvent,
			JobExecutor jobExecutor) {
		try {
			// Log job event
			if (!preEvent) {
				logger.info(MessageFormat.format(JOB_EVENT_MESSAGE,
						jobEvent.getEvent(), jobEvent.getJob().getName(),
						jobEvent.getJob().getId(), jobEvent.getPolicy() != null ? jobEvent
								.getPolicy().getId() : null));
			}

			// If executor not null then broadcast the job event
			if (jobExecutor != null && jobExecutor.getJobOptions() != null) {
				JobOptions.EventNotification events = jobExecutor
						.getJobOptions().getEventNotification();

				// Announce to the job executor before and/or after the operation
				if (events != JobOptions.EventNotification.NONE
						&& (events == JobOptions.EventNotification.PREANDPOSTEVENT
								|| (preEvent && events == JobOptions.EventNotification.PREEVENT) || (!preEvent && events == JobOptions.EventNotification.POSTEVENT))) {
					jobExecutor.notify(jobEvent);
				}
			}
		} catch (Exception e) {
			// Any failure, including one thrown by the executor itself, becomes
			// XSBExecutorAccessException. Callers send the pre event before touching the
			// repository, so an executor that throws stops the create, update or delete.
			throw new XSBExecutorAccessException(e.getMessage(), e);
		}
	}

	/**
	 * Adds a new endeavour job. The job executor in charge of the given job is
	 * notified before and after the job is added to the repository. If the
	 * operation fails, the method throws a user mode exception indicating the
	 * cause of the error.
	 * 
	 * @param jobDTO
	 *            Job DTO object containing the information for the job to add.
	 * @param sessionId
	 *            Session ID.
	 * @param jobURL
	 *            Job URL.
	 * @return Job ID.
	 */
	@Override
	public Long addJob(EndeavourJobDTO jobDTO, String sessionId, String jobURL) {
		Long id;

		try {
			// Create a job event for this request and notify the Job Executor.
			EndeavourPolicyDTO policyDTO = endeavourPolicyDAO.read(Long
					.parseLong(jobDTO.getPolicyId()));
			// This is null when no factory is set or no executor matches the policy, and
			// notifyExecutor then sends nothing.
			JobExecutor jobExec = getJobExecutorForPolicy(policyDTO);
			JobEvent event = createJobEvent("CREATE", jobDTO, policyDTO,
					sessionId, jobURL);
			notifyExecutor(event, true, jobExec);

			// Load display name
			if (jobDTO.getDisplayName() == null) {
				ConstantDTO policyType;
				ConstantSearchCriteria sc = new ConstantSearchCriteria();
				List<String> types = new ArrayList<String>();
				types.add(ConstantType.JOB.toString());
				sc.setTypes(types);
				List<String> names = new ArrayList<String>();
				names.add(ConstantName.DISPLAYNAME.toString());
				sc.setNames(names);
				List<String> constNames = new ArrayList<String>();
				constNames.add(jobDTO.getServiceId());
				sc.setConstantNames(constNames);
				List<ConstantDTO> policyTypes = constantDAO.search(sc);
				if (policyTypes != null && policyTypes.size() > 0) {
					policyType = policyTypes.get(0);
					jobDTO.setDisplayName(policyType.getValue());
				}
			}

			// Add job to repository and notify with the created job
			id = endeavourJobDAO.create(jobDTO);
			// The same event object is reused, so the post event keeps the policy, session ID and
			// URL of the pre event.
			event.setEvent("CREATED");
			// The post event carries the stored record, read back by its new ID, in place of the
			// DTO that was passed in.
			event.setJob(endeavourJobDAO.read(id));
			notifyExecutor(event, false, jobExec);
		} catch (Exception e) {
			logger.error("JobManager failed to add job.", e);
			throw excTranslator.createUsermodeException(e);
		}
		return id;
	}

	/**
	 * This returns null for any read failure, including a policy ID that is not numeric, and
	 * callers then find no executor.
	 */
	private EndeavourPolicyDTO getPolicyDTO(String policyID) {
		EndeavourPolicyDTO policyDTO = null;
		try {
			policyDTO = endeavourPolicyDAO.read(Long.parseLong(policyID));
		} catch (Exception e) {
			logger.error("Policy :" + policyID + "does not exist. ", e);
		}
		return policyDTO;
	}

	/**
	 * Deletes an existing endeavour job.
	 * 
	 * @param jobName
	 *            Job name
	 */
	@Override
	public void deleteJob(String jobName, String sessionId, String jobURL) {
		EndeavourPolicyDTO policyDTO;
		EndeavourJobDTO job;

		try {
			// Create a job event for this request and notify the Job Executor.
			job = endeavourJobDAO.readByName(jobName);
			policyDTO = getPolicyDTO(job.getPolicyId());
			JobExecutor jobExec = getJobExecutorForPolicy(policyDTO);
			JobEvent event = createJobEvent("DELETE", job, policyDTO,
					sessionId, jobURL);
			notifyExecutor(event, true, jobExec);

			// Delete job from repository and notify the Job Executor
			endeavourJobDAO.deleteByName(jobName);
			event.setEvent("DELETED");
			notifyExecutor(event, false, jobExec);
		} catch (Exception e) {
			logger.error("JobManager failed to delete job.", e);
			throw excTranslator.createUsermodeException(e);
		}
	}

	/**
	 * Deletes an existing endeavour job by its identifier.
	 * 
	 * @param jobId
	 *            Job ID.
	 */
	@Override
	public void deleteJobById(Long jobId, String sessionId, String jobURL) {
		EndeavourPolicyDTO policyDTO;
		EndeavourJobDTO job;

		try {
			// Create a job event for this request and notify the Job Executor.
			job = endeavourJobDAO.read(jobId);
			policyDTO = getPolicyDTO(job.getPolicyId());
			JobExecutor jobExec = getJobExecutorForPolicy(policyDTO);
			JobEvent event = createJobEvent("DELETE", job, policyDTO,
					sessionId, jobURL);
			notifyExecutor(event, true, jobExec);

			// The pre-delete event has already been sent by now, so the executor is told of a
			// DELETE even when this check refuses an ACTIVE job. The status is compared ignoring
			// case.
			if (jobId != null && "ACTIVE".equalsIgnoreCase(job.getStatus())) {
				logger.error("The job is running ,prevent the deletion of the job");
				XSBJobNotAllowToDeleteInRunningJobExeception e = new XSBJobNotAllowToDeleteInRunningJobExeception(
						"The job is running, prevent the deletion of the job");
				e.setParams(new Object[] { job.getJobName(),
						policyDTO.getPolicyName() });
				throw e;
			}
			// Delete job from repository and notify the Job Executor
			endeavourJobDAO.delete(jobId);

			event.setEvent("DELETED");
			notifyExecutor(event, false, jobExec);
		} catch (Exception e) {
			logger.error("JobManager failed to delete job.", e);
			// The job and policy names set on the refusal are carried into the user-mode exception
			// as parameters. Other exceptions are translated without parameters.
			if (e instanceof XSBException) {
				throw excTranslator.createUsermodeException(e,
						((XSBException) e).getParams());
			} else
				throw excTranslator.createUsermodeException(e);
		}
	}

	private void setJobsessionStatus(JobsessionStatus s, EndeavourJobDTO j) {
		j.setActiveJobsessions(s.getActiveJobsessions());
		j.setPendingJobsessions(s.getPendingJobsessions());
		j.setIdleJobsessions(s.getIdleJobsessions());
		j.setStoppableJobsessions(s.getStoppableJobsessions());
		j.setResumableJobsessions(s.getResumableJobsessions());
		j.setCancelableJobsessions(s.getCancelableJobsessions());
		j.setRerunnableJobsessions(s.getRerunnableJobsessions());
	}

	/**
	 * Retrieves the job information, including the jobsession status for this
	 * job.
	 * 
	 * @param jobName
	 *            Job name
	 */
	@Override
	public EndeavourJobDTO getJob(String jobName) {
		EndeavourJobDTO job = endeavourJobDAO.readByName(jobName);
		// Session counts are looked up by the stored job's ID as a string, not by the name passed
		// in.
		JobsessionStatus s = jobsessionDAO.getJobsessionStatus(job.getId()
				.toString());
		setJobsessionStatus(s, job);
		return job;
	}

	/**
	 * Retrieves the job information, including the jobsession status for this
	 * job.
	 * 
	 * @param jobId
	 *            job Id
	 */
	@Override
	public EndeavourJobDTO getJobById(Long jobId) {
		EndeavourJobDTO job = endeavourJobDAO.read(jobId);
		JobsessionStatus s = jobsessionDAO.getJobsessionStatus(job.getId()
				.toString());
		setJobsessionStatus(s, job);
		return job;
	}

	/**
	 * Retrieves a collection of all endeavour jobs.
	 * 
	 * @return Collection of jobs.
	 */
	@Override
	public List<EndeavourJobDTO> listJobs() {
		return endeavourJobDAO.listAll();
	}

	/**
	 * Updates an existing endeavour job.
	 * 
	 * @param jobDTO
	 *            Job DTO object containing the updated job information.
	 */
	@Override
	public void updateJob(EndeavourJobDTO jobDTO, String sessionId, String jobURL) {
		// No admin session ID is attached to the event.
		updateJob(jobDTO, sessionId, null, jobURL);
	}

	/**
	 * Updates an existing endeavour job.
	 * 
	 * @param jobDTO
	 *            Job DTO object containing the updated job information.
	 * @param sessionId
	 *            Session ID.
	 * @param adminSessionId
	 *            Admin session ID passed on to the job event.
	 * @param jobURL
	 *            Job URL.
	 */
	public void updateJob(EndeavourJobDTO jobDTO, String sessionId,
			String adminSessionId, String jobURL) {
		try {
			// Create a job event for this request and notify the Job Executor.
			EndeavourPolicyDTO policyDTO = endeavourPolicyDAO.read(Long
					.parseLong(jobDTO.getPolicyId()));
			JobExecutor jobExec = getJobExecutorForPolicy(policyDTO);
			JobEvent event = createJobEvent("UPDATE", jobDTO, policyDTO,
					sessionId, jobURL);
			event.setAdminSessionId(adminSessionId);
			notifyExecutor(event, true, jobExec);

			// Update job in repository and notify the Job Executor
			endeavourJobDAO.update(jobDTO);
			event.setEvent("UPDATED");
			notifyExecutor(event, false, jobExec);
		} catch (Exception e) {
			logger.error("JobManager failed to update job information.", e);
			throw excTranslator.createUsermodeException(e);
		}
	}

	public ConstantDAO getConstantDAO() {
		return constantDAO;
	}

	@Autowired
	public void setConstantDAO(ConstantDAO constantDAO) {
		this.constantDAO = constantDAO;
	}

	public EndeavourJobDAO getEndeavourJobDAO() {
		return endeavourJobDAO;
	}

	@Autowired
	public void setEndeavourJobDAO(EndeavourJobDAO endeavourJobDAO) {
		this.endeavourJobDAO = endeavourJobDAO;
	}

	public EndeavourPolicyDAO getEndeavourPolicyDAO() {
		return endeavourPolicyDAO;
	}

	@Autowired
	public void setEndeavourPolicyDAO(EndeavourPolicyDAO endeavourPolicyDAO) {
		this.endeavourPolicyDAO = endeavourPolicyDAO;
	}

	public JobsessionDAO getJobsessionDAO() {
		return jobsessionDAO;
	}

	@Autowired
	public void setJobsessionDAO(JobsessionDAO jobsessionDAO) {
		this.jobsessionDAO = jobsessionDAO;
	}

	public EndeavourJobCensus getEndeavourJobCensus() {
		return endeavourJobCensus;
	}

	@Autowired
	public void setEndeavourJobCensus(EndeavourJobCensus endeavourJobCensus) {
		this.endeavourJobCensus = endeavourJobCensus;
	}

	public HttpAuditLogger getAuditLogger() {
		return httpAuditLogger;
	}

	@Autowired
	public void setAuditLogger(HttpAuditLogger httpAuditLogger) {
		this.httpAuditLogger = httpAuditLogger;
	}

	/**
	 * Resumes all job sessions from the specified job.
	 * 
	 * @param jobId
	 */
	public void resumeJob(String jobId) {
		List<JobsessionDTO> jobList = jobsessionDAO
				.getResumableJobsessions(jobId);
		if (jobList.size() < 1)
			throw new XSBRecordDoesNotExistException();
		int jobs = 0;
		// All sessions are tried, as in stopJob. Any failure raises XSBNotCompletedException and
		// skips the audit entry.
		for (JobsessionDTO job : jobList) {
			try {
				resume(job.getSessionId(), null);
				jobs++;
			} catch (Exception e) {
				logger.error("Problem in resuming job " + job.getSessionId()
						+ ", reason: ", e);
			}
		}
		if (jobs < jobList.size()) {
			logger.error("JobManager failed to resume job.");
			throw new XSBNotCompletedException();
		}

		auditLogAction(JobAction.RESUME, jobId);
	}

	/**
	 * Method to return job census information for this endeavour.
	 * 
	 * @return JobCensus DTO object containing the number of job sessions
	 *         indexed by status.
	 */
	@Override
	public JobCensus getJobCensus() {
		return endeavourJobCensus.getJobCensus();
	}

	/**
	 * Method to return job statistics for given job.
	 * 
	 * @param jobId
	 *            Job ID to find the statistics.
	 * @return Job statistics DTO object. This may be null when no job executor
	 *         is found for the job's policy.
	 */
	@Override
	public JobStatistics getJobStatistics(Long jobId) {
		try {
			// Read the job to find out the policy linked to it.
			EndeavourJobDTO job = endeavourJobDAO.read(jobId);
			EndeavourPolicyDTO policy = getPolicyDTO(job.getPolicyId());

			// Get the job executor for the policy
			JobExecutor jobExecutor = null;
			if (policy != null) {
				String jobExecutorType = getJobExecutorType(policy);
				if (jobExecutorFactory != null) {
					jobExecutor = jobExecutorFactory.getJobExecutor(
							jobExecutorType, policy.getVersion());
				}
			}
			// Null is returned when the policy cannot be read, no factory is set, or no executor
			// matches the type and version.
			if (jobExecutor == null)
				return null;
			// The context carries only the job ID and the policy snapshot.
			JobsessionContextImpl sessionCtx = new JobsessionContextImpl();
			sessionCtx.setJobId(jobId.toString());
			sessionCtx.setPolicySnapshot(policy);
			return jobExecutor.getJobStatistics(sessionCtx);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

	/**
	 * Method setter for JobExecutorFactory used by this service class.
	 * 
	 * @param jobExecutorFactory
	 *            Value to set in jobExecutorFactory.
	 */
	@Autowired
	public void setJobExecutorFactory(JobExecutorFactory jobExecutorFactory) {
		this.jobExecutorFactory = jobExecutorFactory;
	}

	/**
	 * Method that returns the Job Executor to interact with for the given
	 * policy. This is based on the policy service ID, or its type and
	 * sub-type, and its version.
	 * 
	 * @param policy
	 *            Policy DTO to select job executor for.
	 * @return Job executor associated with given policy; null if none.
	 */
	private JobExecutor getJobExecutorForPolicy(EndeavourPolicyDTO policy) {
		JobExecutor result = null;
		String jobExecutorType = null;

		if (policy != null) {
			// An empty service ID falls back the same way a null one does. For example, with no
			// service ID, type "backup" and sub-type "full" give the key "backup.full".
			jobExecutorType = getJobExecutorType(policy);
			if (jobExecutorFactory != null) {
				result = jobExecutorFactory.getJobExecutor(jobExecutorType,
						policy.getVersion());
			}
		}
		return result;
	}

	/**
	 * Helper method to create a job event request.
	 * 
	 * @param event
	 *            Job event name.
	 * @param job
	 *            Job DTO object for which the event is being invoked.
	 * @param policy
	 *            Policy DTO associated with the job.
	 * @param sessionId
	 *            Session ID for this request.
	 * @param jobURL
	 *            Job URL.
	 * @return Job event object for given parameters.
	 */
	private JobEvent createJobEvent(String event, EndeavourJobDTO job,
			EndeavourPolicyDTO policy, String sessionId, String jobURL) {
		JobEvent jobEvent = new JobEvent();
		jobEvent.setEvent(event);
		jobEvent.setPolicy(policy);
		jobEvent.setJob(job);
		jobEvent.setSessionId(sessionId);
		jobEvent.setJobUrl(jobURL);
		return jobEvent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager#getJobsession
	 * (java.lang.Long)
	 */
	@Override
	public JobsessionDTO getJobsession(Long jobsessionId) {

		// Null is returned both when the session is missing and when the read fails, so callers
		// cannot tell the two apart.
		JobsessionDTO jobsession = null;
		try {
			jobsession = jobsessionDAO.getJobsession(jobsessionId);
		} catch (Exception e) {
			// returns null when the job session cannot be read
		}
		return jobsession;
	}
}
