/*
 * Holds one link between a trigger and a job, with trigger info and a category. The inherited name
 * is kept derived as triggerId:jobId and is rebuilt whenever either id is set or updated, so t1
 * and j7 give t1:j7. Update methods assign a field and record it in the transient updates map, and
 * the two id updaters also record the rebuilt NAME.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.HashMap;
import java.util.Map;

public class EndeavourTriggerJobDTO extends DTOBase {
	
	public enum JobTriggerUpdatableField {
		TRIGGERID("triggerId"),
		JOBID("jobId"),
		NAME("name"),
		CATEGORY("category"),
		TRIGGERINFO("triggerInfo");
		
		private String fieldName;
		
		private JobTriggerUpdatableField(String value) {
			this.fieldName = value;
		}
		
		public String getFieldName() {
			return this.fieldName;
		}
	
	}

	private transient Map<JobTriggerUpdatableField,Object> updates = new HashMap<JobTriggerUpdatableField,Object>();

	private String triggerId;												// ID of trigger service instance

	private String jobId;													// ID of job service instance

	private Object triggerInfo;												// Trigger info for the trigger service

	private String category;												// Job category

	public void setType(String type) {
		this.type = type;
	}
	
	public String getTriggerId() {
		return this.triggerId;
	}

	/**
	 * Rebuilds the name from the current pair, so setting triggerId before jobId leaves a name
	 * such as t1:null until setJobId runs.
	 */
	public void setTriggerId(String triggerId) {
		this.triggerId = triggerId;
		updateName();
	}

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
		updateName();
	}
	
	// Set to triggerId:jobId when setting trigger or job.
	@Override
	public String getName() {
		return super.getName();
	}

	private void updateName() {
		super.setName(this.triggerId + ":" + this.jobId);
	}

	public Object getTriggerInfo() {
		return this.triggerInfo;
	}

	public void setTriggerInfo(Object triggerInfo) {
		this.triggerInfo = triggerInfo;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the live map, not a copy; there is no setter, so this instance's own map is the only
	 * one the update methods write to.
	 */
	public Map<JobTriggerUpdatableField, Object> getUpdates() {
		return this.updates;
	}
	
	// Updatable properties
	
	public void updateTriggerId(String triggerId) {
		// Records TRIGGERID and then NAME; updateName must run before getName is read so that the
		// recorded name contains the new id.
		this.triggerId = triggerId;
		updates.put(JobTriggerUpdatableField.TRIGGERID, triggerId);
		updateName();
		updates.put(JobTriggerUpdatableField.NAME, getName());
	}
	
	public void updateJobId(String jobId) {
		this.jobId = jobId;
		updates.put(JobTriggerUpdatableField.JOBID, jobId);
		updateName();
		updates.put(JobTriggerUpdatableField.NAME, getName());
	}

	public void updateTriggerInfo(Object triggerInfo) {
		this.triggerInfo = triggerInfo;
		updates.put(JobTriggerUpdatableField.TRIGGERINFO, triggerInfo);
	}

	public void updateCategory(String category) {
		this.category = category;
		updates.put(JobTriggerUpdatableField.CATEGORY, category);
	}
}
