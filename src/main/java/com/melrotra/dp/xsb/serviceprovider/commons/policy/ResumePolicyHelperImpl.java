package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobSessions.JobSession;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies.Policy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks deleted policies and their job sessions through resume, wait and purge. The state is
 * built up by findPendingJobSessions.
 */
public class ResumePolicyHelperImpl implements ResumePolicyHelper {
	private static final String RESUME = "resume";
	private static final String RESUME_CANCEL = "&actionname=resume_cancel";

	private PolicyUtils policyUtils;
	private String serviceId;
	private Set<String> resumeActions;
	private UserContext userId;
	/**
	 * Filled only by findPendingJobSessions. A second call appends the same policies again.
	 */
	private List<DeletedPolicy> deletedPolicies = new ArrayList<>(); // list of deleted policies & associated job sessions
	private static final Logger logger = LoggerFactory.getLogger(ResumePolicyHelperImpl.class);

	/**
	 * Create helper for resuming a deleted policy job session if it exists and is in
	 * a pending or stopped state. If the job session cannot be resumed since it is in
	 * another state such as waiting or running then the completion state is tracked
	 * by the helper.
	 *
	 * @param policyUtils
	 * @param serviceId
	 * @param resumeActions
	 * @param userId
	 */
	public ResumePolicyHelperImpl(PolicyUtils policyUtils, String serviceId, Set<String> resumeActions,
			UserContext userId) {
		this.policyUtils = policyUtils;
		this.serviceId = serviceId;
		this.resumeActions = resumeActions;
		this.userId = userId;
	}

	@Override
	public List<String> findPendingJobSessions() {
		List<String> pendingJobSessionNames = new ArrayList<>();

		List<Policy> policies = policyUtils.getDeletedPolicies(serviceId, userId);
		for (Policy policy : policies) {
			// If policy has been sucessfully cancelled then find associated child job sessions
			Set<String> jobIds = policyUtils.getJobIds(policy.getId(), userId);
			List<JobSession> jobSessions = new ArrayList<>();
			for (String jobId : jobIds) {
				jobSessions.addAll(policyUtils.getJobSessions(jobId, userId));
			}

			DeletedPolicy deletedPolicy = new DeletedPolicy(policy, jobSessions);
			deletedPolicies.add(deletedPolicy);
			// Listed only when there is exactly one active session and it is pending, stopped or
			// paused. With none or several, getJobSession returns null.
			if (deletedPolicy.canBeResumed() || deletedPolicy.isStopped()) {
				// save name of policy that can be resumed
				pendingJobSessionNames.add(deletedPolicy.getJobSession().getJobName());
			}
		}

		return pendingJobSessionNames;
	}

	@Override
	public List<String> getDeletedPolicyNames() {
		List<String> deletedPolicyNames = new ArrayList<>(deletedPolicies.size());
		for (DeletedPolicy deletedPolicy : deletedPolicies) {
			deletedPolicyNames.add(deletedPolicy.getName());
		}

		return deletedPolicyNames;
	}

	@Override
	public void resumeJobPendingSessions() {
		resumeJobPendingSessions(null);
	}

	@Override
	public void resumeJobPendingSessions(List<String> params) {
		for (DeletedPolicy deletedPolicy : deletedPolicies) {
			// If job session is pending, then attempt to resume the session
			if (deletedPolicy.canBeResumed()) {
				try {
					// for now there is a single job session
					String href = null;
					// The first resume action with a link wins, in the set's iteration order.
					for (String resumeAction : resumeActions) {
						href = deletedPolicy.getJobSession().getLinks().getLink(resumeAction);
						if (href != null) {
							break;
						}
					}
					href = addParams(href, params);

					JobSession jobSession = policyUtils.resumeJobSession(href, userId);
					deletedPolicy.setJobSession(jobSession);
					deletedPolicy.setResumed(true);
				} catch (Exception e) {
				}
			} else if (deletedPolicy.isStopped()) { // If job session is not pending, then see if the session is stopped
				try {
					String href = deletedPolicy.getJobSession().getLinks().getLink(RESUME);
					// Stopped or paused sessions resume through the "resume" link with the
					// resume_cancel action appended.
					href += RESUME_CANCEL;
					href = addParams(href, params);

					JobSession jobSession = policyUtils.resumeJobSession(href, userId);
					deletedPolicy.setJobSession(jobSession);
					deletedPolicy.setResumed(true);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Add parameters to URL.
	 *
	 * @param href
	 *            - URL
	 * @param params
	 *            - optional parameter to add to URL
	 * @return updated URL
	 */
	public static String addParams(String href, List<String> params) {
		// add optional parameters
		if (params != null) {
			// Each parameter is joined with "&", so href must already carry a query. For example,
			// "x?a=1" with ["b=2"] gives "x?a=1&b=2".
			for (String param : params) {
				href += "&" + param;
			}
		}
		return href;
	}

	@Override
	public List<String> getResumedPolicyNames() {
		List<String> resumedPolicyNames = new ArrayList<>();
		for (DeletedPolicy deletedPolicy : deletedPolicies) {
			if (deletedPolicy.isResumed()) {
				resumedPolicyNames.add(deletedPolicy.getName());
			}
		}

		return resumedPolicyNames;
	}

	@Override
	public boolean waitForJobSessionsToComplete() {
		// check if job session has completed or has not been loaded
		boolean sleep = false;
		// Sleeps at most once per call, for 5 seconds. Returns false at the first session still
		// running or waiting, so callers poll until true.
		for (DeletedPolicy deletedPolicy : deletedPolicies) {
			// check if job session has started
			JobSession jobSession = deletedPolicy.getJobSession();
			if (jobSession != null && deletedPolicy.isResumed()) {
				// check if job session has started running or waiting
				if (jobSession.isRunning() || jobSession.isWaiting()) {
					// sleep for 5 seconds before loading
					if (!sleep) {
						try {
							Thread.sleep(5000);
							sleep = true;
						} catch (InterruptedException e) {
						}
					}

					// Reloads the session through its self link to get its current state.
					jobSession = policyUtils.getJobSession(jobSession.getLinks().getSelf(), userId);
					deletedPolicy.setJobSession(jobSession);

					if (jobSession.isRunning() || jobSession.isWaiting()) {
						// job session backup is in progress
						return false;
					}
				}

				// check if job session has completed
				if (!jobSession.isPending()) {
					// Moving the session to ended leaves no active sessions, which is what makes
					// the policy purgeable.
					deletedPolicy.setJobSessionEnded();
				}
			}
		}

		return true;
	}

	@Override
	public List<String> purgePolicies() {
		List<String> purgedPolicyNames = new ArrayList<>();
		for (DeletedPolicy deletedPolicy : deletedPolicies) {
			// check if pending job session and associated job canbe purged
			if (deletedPolicy.canBePurged()) {
				// purge policy & any associated job sessions/jobs
				policyUtils.purgePolicy(deletedPolicy.getPolicy(), userId);
				policyUtils.deleteJobSessions(deletedPolicy.getEndedJobSessionIds(), userId);
				purgedPolicyNames.add(deletedPolicy.getName());
			}
		}

		return purgedPolicyNames;
	}

	/**
	 * Deleted policy.
	 */
	public static class DeletedPolicy {
		private Policy policy; // deleted policy
		private String name; // name of policy
		private List<JobSession> jobSessions = new ArrayList<>(); // associated job sessions
		private List<JobSession> endedJobSessions = new ArrayList<>(); // associated ended job sessions
		private boolean isResumed = false; // resumed the backup of a partial job session

		public DeletedPolicy(Policy policy, List<JobSession> jobSessions) {
			this.policy = policy;
			for (JobSession jobSession : jobSessions) {
				// Failed, completed, partial, aborted and canceled sessions count as ended. All
				// other sessions stay active.
				if (jobSession.isFailed() || jobSession.isCompleted() || jobSession.isPartial()
						|| jobSession.isAborted() || jobSession.isCanceled()) {
					// ignore ended job sessions
					endedJobSessions.add(jobSession);
				}
				// add pending, running, or waiting job sessions
				else {
					this.jobSessions.add(jobSession);
				}
			}

			// set policy name
			if (!jobSessions.isEmpty()) {
				name = jobSessions.get(0).getJobName();
			} else if (!endedJobSessions.isEmpty()) {
				name = endedJobSessions.get(0).getJobName();
			} else {
				// use policy name
				name = policy.getName();
			}
		}

		public String getName() {
			return name;
		}

		public Policy getPolicy() {
			return policy;
		}

		public JobSession getJobSession() {
			// A single current session is defined only when exactly one is active.
			if (jobSessions.size() == 1) {
				return jobSessions.get(0);
			}

			return null;
		}

		public void setJobSession(JobSession jobSession) {
			// Replaces every active session with the reloaded one.
			jobSessions.clear();
			jobSessions.add(jobSession);
		}

		public Set<String> getEndedJobSessionIds() {
			Set<String> endedJobSessionIds = new HashSet<>();
			for (JobSession endedJobSession : endedJobSessions) {
				endedJobSessionIds.add(endedJobSession.getSessionId());
			}

			return endedJobSessionIds;
		}

		public void setJobSessionEnded() {
			JobSession jobSession = getJobSession();
			if (jobSession != null) {
				jobSessions.clear();
				endedJobSessions.add(jobSession);
			}
		}

		public boolean canBeResumed() {
			JobSession jobSession = getJobSession();
			return jobSession != null ? jobSession.isPending() : false;
		}

		public boolean isStopped() {
			JobSession jobSession = getJobSession();
			return jobSession != null ? jobSession.isStopped() || jobSession.isPaused() : false;
		}

		public boolean isResumed() {
			return isResumed;
		}

		public void setResumed(boolean isResumed) {
			this.isResumed = isResumed;
		}

		public boolean canBePurged() {
			return jobSessions.isEmpty();
		}
	}

	@Override
	public Set<String> deleteOnDemandPolicies(int numberOfDays) {
		Set<String> onDemandDeletedJobPolicies = new HashSet<>();
		List<Policy> policies = policyUtils.getAllPolicies(serviceId, userId);
		long now = System.currentTimeMillis();
		long dayInMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
		long timeDiff = dayInMillis * numberOfDays;
		outer: for (Policy policy : policies) {
			// Only policies whose name starts with "onDemand" are candidates.
			if (policy.getName() == null || !policy.getName().startsWith("onDemand")) {
				logger.info("Skipping policy for on demand auto cleanup " + policy.getName() + " ID " + policy.getId()
				+ " by name");
				continue;
			}
			Set<String> jobSessionVals = new HashSet<String>();
			Set<String> jobIds = policyUtils.getJobIds(policy.getId(), userId);
			// With no job ids, the policy is deleted with no session checks.
			if (jobIds != null) {
				List<JobSession> jobSessions = new ArrayList<>();
				for (String jobId : jobIds) {
					jobSessions.addAll(policyUtils.getJobSessions(jobId, userId));
				}
				for (JobSession session : jobSessions) {
					// skip the policy if any job session is within retention or still active
					jobSessionVals.add(session.getSessionId());
					// The session id is read as epoch milliseconds. For 7 days, timeDiff is
					// 604,800,000 ms. A non-numeric id throws NumberFormatException and aborts the
					// whole call.
					long sessionVal = Long.parseLong(session.getSessionId());
					if ((now - sessionVal) < timeDiff) {
						logger.info("Skipping policy " + policy.getName() + " ID " + policy.getId()
						+ " within days retention" + numberOfDays);
						continue outer;
					}
					if (session.isPending() || session.isRunning()) {
						logger.info("Skipping policy " + policy.getName() + " ID " + policy.getId() + " jobSession "
								+ sessionVal + " in status " + session.getStatus());
						continue outer;
					}

				}
				// Jobs are deleted only after every session has passed the age and status checks.
				for (String jobId : jobIds) {
					policyUtils.deleteJob(jobId, userId);
				}
			}
			policyUtils.deleteJobSessions(jobSessionVals, userId);
			policyUtils.deletePolicy(policy.getId(), userId);
			onDemandDeletedJobPolicies.add(policy.getId());
		}
		return onDemandDeletedJobPolicies;

	}
}
