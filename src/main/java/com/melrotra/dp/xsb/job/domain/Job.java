package com.melrotra.dp.xsb.job.domain;

import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerInfo;

import java.util.List;

/**
 * The body of a job create or update request: the job's name and description, its policy, and its
 * triggers either by id or with their trigger data.
 */
public class Job {

	private String id;
	private String name;
	private String description;
	private String policyId;
	private String serviceId;
	private List<String> triggerIds;
	private List<EndeavourTriggerInfo> triggerData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public List<String> getTriggerIds() {
		return triggerIds;
	}

	public void setTriggerIds(List<String> triggerIds) {
		this.triggerIds = triggerIds;
	}

	public List<EndeavourTriggerInfo> getTriggerData() {
		return triggerData;
	}

	public void setTriggerData(List<EndeavourTriggerInfo> triggerData) {
		this.triggerData = triggerData;
	}
}
