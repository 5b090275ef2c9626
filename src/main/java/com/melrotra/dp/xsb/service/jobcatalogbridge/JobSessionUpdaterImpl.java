package com.melrotra.dp.xsb.service.jobcatalogbridge;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.RetentionInfo;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads a session's retention from the spec of its job's policy: the sub policy whose type is the
 * session's sub policy type (BACKUP when it has none) holds options.retention (or
 * destination.option.retention), with "numsnapshots" counted in sessions and "age" in days.
 */
@Component
public class JobSessionUpdaterImpl implements JobSessionUpdater {
	private static final Logger logger = LoggerFactory.getLogger(JobSessionUpdaterImpl.class);

	private static final String SUBPOLICYTYPE = "subpolicytype";
	private static final String DEFAULT_SUBPOLICYTYPE = "BACKUP";
	private static final String RETENTIONUNIT_DAY = "day";
	private static final String RETENTIONUNIT_COUNT = "count";
	private static final long DAY = 86400000L;

	@Autowired
	private JobsessionDAO jobsessionDAO;
	@Autowired
	private EndeavourJobDAO endeavourJobDAO;
	@Autowired
	private EndeavourPolicyDAO endeavourPolicyDAO;

	/**
	 * No correction of a spec is known here, so the spec is always kept as it is.
	 */
	@Override
	public String checkPolicySpec(String jobId, String serviceId, String specStr) {
		return null;
	}

	/**
	 * Sets retention, unit and expiration time of each session of the job that has no expiresAt
	 * of its own: start plus the days for a day retention, none for a count retention.
	 */
	@Override
	public void updateJobSessionRetentionByJob(String jobId) {
		for (JobsessionDTO session : jobsessionDAO.getAllJobsessions(jobId)) {
			RetentionInfo ret = getJobSessionRetention(session);
			if (ret.getRetentionUnit() == null || session.getExpiresAt() != null) {
				continue;
			}
			JobsessionDTO update = new JobsessionDTO();
			update.updateRetentionUnit(ret.getRetentionUnit());
			update.updateRetention(ret.getRetention());
			if (RETENTIONUNIT_DAY.equals(ret.getRetentionUnit()) && session.getStart() != null) {
				update.updateExpirationTime(session.getStart() + ret.getRetention() * DAY);
			} else {
				update.updateExpirationTime(null);
			}
			jobsessionDAO.updateJobsession(session.getSessionId(), 0L, update);
		}
	}

	/**
	 * With a count retention of n, the sessions of the same job and sub policy type older than the
	 * newest n that still have a catalog no longer have one.
	 */
	@Override
	public void maintainJobSessionCatalogInfo(JobsessionDTO jobsession) {
		RetentionInfo ret = getJobSessionRetention(jobsession);
		if (!RETENTIONUNIT_COUNT.equals(ret.getRetentionUnit()) || ret.getRetention() == null) {
			return;
		}
		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		sc.setJobOnly();
		sc.setJobs(Arrays.asList(jobsession.getJobId()));
		sc.setSubPolicyTypes(Arrays.asList(ret.getSubPolicyType()));
		sc.setSortCriteria(Arrays.asList(new SortCriteria(JobsessionSearchCriteria.SortableField.start.name(),
				SortCriteria.SortOrderType.DESCENDING)));
		List<JobsessionDTO> sessions = jobsessionDAO.getJobsessions(sc);
		int kept = 0;
		for (JobsessionDTO session : sessions) {
			if (session.hasCatalog() && ++kept > ret.getRetention()) {
				JobsessionDTO update = new JobsessionDTO();
				update.updateHasCatalog(false);
				jobsessionDAO.updateJobsession(session.getSessionId(), 0L, update);
			}
		}
	}

	@Override
	public String getJobSubPolicyType(Long sessionId) {
		JobsessionDTO session = jobsessionDAO.getJobsession(sessionId);
		if (session == null || session.getParams() == null) {
			return null;
		}
		Object type = session.getParams().get(SUBPOLICYTYPE);
		return type == null ? null : type.toString();
	}

	/**
	 * Brings the retention of the sessions of every job in step with its policy.
	 */
	@Override
	public void updateJobSessionCatalogInfo() {
		for (EndeavourJobDTO job : endeavourJobDAO.listAll()) {
			try {
				updateJobSessionRetentionByJob(job.getId().toString());
			} catch (Exception e) {
				logger.warn("Failed to update the retention of the sessions of job " + job.getId(), e);
			}
		}
	}

	@Override
	public RetentionInfo getJobSessionRetention(Long sessionId) {
		return getJobSessionRetention(jobsessionDAO.getJobsession(sessionId));
	}

	@SuppressWarnings("unchecked")
	private RetentionInfo getJobSessionRetention(JobsessionDTO session) {
		RetentionInfo ret = new RetentionInfo();
		String type = session.getSubPolicyType() != null ? session.getSubPolicyType() : DEFAULT_SUBPOLICYTYPE;
		Map<String, Object> spec = readSpec(session);
		if (spec == null || !(spec.get("subpolicy") instanceof List)) {
			return ret;
		}
		for (Object sp : (List<Object>) spec.get("subpolicy")) {
			if (!(sp instanceof Map) || !type.equalsIgnoreCase(String.valueOf(((Map<String, Object>) sp).get("type")))) {
				continue;
			}
			Object retention = options((Map<String, Object>) sp).get("retention");
			if (retention instanceof Map) {
				Object count = ((Map<String, Object>) retention).get("numsnapshots");
				Object age = ((Map<String, Object>) retention).get("age");
				if (count instanceof Number) {
					ret.setRetentionUnit(RETENTIONUNIT_COUNT);
					ret.setRetention(((Number) count).longValue());
				} else if (age instanceof Number) {
					ret.setRetentionUnit(RETENTIONUNIT_DAY);
					ret.setRetention(((Number) age).longValue());
				}
			}
			ret.setSubPolicyType(type);
			ret.setSource((String) ((Map<String, Object>) sp).get("source"));
			break;
		}
		return ret;
	}

	/**
	 * The spec of the session's policy snapshot, or else of its job's current policy.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> readSpec(JobsessionDTO session) {
		EndeavourPolicyDTO policy = session.getPolicySnapshot();
		try {
			if (policy == null || policy.getSpecStr() == null) {
				EndeavourJobDTO job = endeavourJobDAO.read(Long.valueOf(session.getJobId()));
				policy = endeavourPolicyDAO.read(Long.valueOf(job.getPolicyId()));
			}
			return policy.getSpecStr() == null ? null : new ObjectMapper().readValue(policy.getSpecStr(), Map.class);
		} catch (Exception e) {
			logger.warn("Failed to read the policy spec of job session " + session.getSessionId(), e);
			return null;
		}
	}

	/**
	 * spec.option of the sub policy, or spec.destination.option, or an empty map.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> options(Map<String, Object> subPolicy) {
		Object spec = subPolicy.get("spec");
		if (spec instanceof Map) {
			Object option = ((Map<String, Object>) spec).get("option");
			Object destination = ((Map<String, Object>) spec).get("destination");
			if (option == null && destination instanceof Map) {
				option = ((Map<String, Object>) destination).get("option");
			}
			if (option instanceof Map) {
				return (Map<String, Object>) option;
			}
		}
		return java.util.Collections.emptyMap();
	}
}
