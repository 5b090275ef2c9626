/*
 * Schedules one sub-policy of a protection job. It holds a raw schedule object and, through the
 * Schedule base class, creates, removes or replaces the trigger tied to the job. createSchedule
 * only logs when the schedule is null or empty. Otherwise it fills in a default activation date,
 * passes the map to setSchedule, and attaches the trigger with metadata naming the sub-policy id.
 * updateSchedule is a delete followed by a create.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtectionJobSchedule extends Schedule {
	private final static Logger logger = LoggerFactory.getLogger(ProtectionJobSchedule.class);
	/**
	 * Expected to be a Map of String to Object. getSched casts it, and any other type fails with
	 * ClassCastException.
	 */
	private Object sched;
	private String jobId;
	private String subPolicyId;

	private String subPolicyName;

	public ProtectionJobSchedule(Object sched, String sessionId, String jobId, String subPolicyId, String subPolicyName) {
		super(sessionId, jobId, subPolicyId, subPolicyName);
		this.sched = sched;
		this.jobId = jobId;
		this.subPolicyId = subPolicyId;

	}

	

	@Override
	public void createSchedule() {
		if (getSched().isEmpty()) {
			logger.info("No  schedule information is available for job: " + jobId);
			return;
		}

		setSchedule(getSched());

		// The trigger metadata carries the subpolicy id
		createAndAssociateTriggerWithJob(getMetadata());

	}

	@Override
	public void deleteSchedule() {
		removeAndDisAssociateTriggerFromJob();
	}

	@Override
	public void updateSchedule() {
		deleteSchedule();
		createSchedule();

	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getSched() {
		if (sched == null) {
			return new HashMap<String, Object>();
		}
		Map<String, Object> rpo = (Map<String, Object>) sched;
		if (rpo.isEmpty()) {
			return new HashMap<String, Object>();
		}
		// Default the activation date to now when none is given
		Object actDate = ((Map<String, Object>) sched).get("activateDate");
		if (actDate != null) {
			rpo.put("activateDate", actDate);
		} else {
			rpo.put("activateDate", System.currentTimeMillis());
		}
		return rpo;
	}


	private JSONObject getMetadata() {
		// Builds the trigger metadata as a JSON object with a single subpolicy_id entry.
		JSONObject policyData = new JSONObject();
		policyData.put("subpolicy_id", subPolicyId);
		return policyData;
	}

}
