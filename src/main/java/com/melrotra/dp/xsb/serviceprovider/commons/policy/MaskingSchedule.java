/*
 * Schedule subclass for data masking. It builds the schedule from spec.datamasking.rpo, adds an
 * activation date to it, and then hands it to the inherited trigger calls with metadata marking it
 * as masking. An update is a delete followed by a create.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaskingSchedule extends Schedule {
	private static final Logger logger = LoggerFactory.getLogger(MaskingSchedule.class);
	private static final String MASK = "mask";
	private Map<String,Object> spec;
		
	private String jobId;
	
	
	public MaskingSchedule(Map<String, Object> spec, String sessionId, String jobId) {
		super(sessionId, jobId, MASK, "");
		this.spec = spec;
		this.jobId = jobId;
	}

	/*
	 * Expected spec layout:
	 * {
	 *   "datamasking": {
	 *     "activateDate" : "...",
	 *     "rpo": {
	 *       "client": "...",
	 *       "server": "..."
	 *     }
	 *   }
	 * }
	 */
	private Map<String,Object> getSched() {
		// This writes activateDate into the rpo map inside spec itself, using the current time in
		// milliseconds when datamasking has no activateDate. Because the value goes into rpo
		// rather than datamasking, each later call writes a fresh time again.
		if (spec != null) {
			Object objMask = spec.get("datamasking");
			if (objMask == null) {
				return new HashMap<>();
			}
			//Put the activation date into the rpo information
			Map<String,Object> rpo = (Map<String,Object>)((Map<String,Object>)objMask).get("rpo");
			if (rpo != null) {
				Object actDate = ((Map<String, Object>) objMask).get("activateDate");
				if (actDate != null) {
					rpo.put("activateDate", actDate);
				} else {
					rpo.put("activateDate", System.currentTimeMillis());
				}
				return rpo;
		
			}
		}
		return new HashMap<>();
	}
	
	private JSONObject getMetadata() {
		JSONObject policyData = new JSONObject();
		policyData.put("datamasking", true);
		return policyData;
	}
	@Override
	public void createSchedule() {
		// The map is empty when spec is null, datamasking is missing or rpo is missing, and then
		// no trigger is created.
		if (getSched().isEmpty()) {
			logger.info("No masking schedule information is available for job: " + jobId);
			return;
		}
		setSchedule(getSched());
		
		createAndAssociateTriggerWithJob(getMetadata());
	}

	@Override
	public void deleteSchedule() {
		removeAndDisAssociateTriggerFromJob();
	}

	@Override
	public void updateSchedule() {
		// If the spec now has no rpo, the old trigger is removed and no new one is created.
		deleteSchedule();
		createSchedule();
	}
	

}
