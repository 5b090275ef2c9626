/*
 * Describes one job run with its time span, policy link, data size, scale factor, status, log text
 * and tracking id, and converts to a JSON string and back with json-lib. The job type is kept in
 * DTOBase's type string but is limited to PolicyDTO.PolicyType names. The constructor sets
 * UNKNOWN, and setType, getJobType and setJobType convert between the string and the enum.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.Queueable;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.Date;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Representation of a Job (e.g. backup, purge, recall)
 * 
 * 
 */
public class JobDTO extends DTOBase implements Queueable {
	
	private Date startTime;
	private Date endTime;
	private Long policyId;
	private Long dataSize;
	private Short scaleFactor;
	private XSBStatus jobStatus;
	private String statusLog;
	private String trackingId;
	
	public JobDTO() {
		this.type = PolicyDTO.PolicyType.UNKNOWN.name();
	}
	
	/* Readability wrappers*/
	public void setJobId(Long id) {
		super.setId(id);
	}
	public Long getJobId() {
		return super.getId();
	}
    
    public String getJobName() {
    	return super.getName();
    }
    public void setJobName(String name) {
    	super.setName(name);
    }
    
    @Override
	public void setType(String type) {
		// Null maps to UNKNOWN; any other value must match a constant name exactly, so lowercase
		// "unknown" throws IllegalArgumentException.
		if (type == null) {
			setJobType(PolicyDTO.PolicyType.UNKNOWN);
		} else {
			PolicyDTO.PolicyType x = PolicyDTO.PolicyType.valueOf(type);
			setJobType(x);
		}
	}

	/* Readability wrappers */
	public PolicyDTO.PolicyType getJobType() {
		// Parses the stored string on each call; values set through the setters here always parse,
		// since each of them stores an enum name.
		return PolicyDTO.PolicyType.valueOf(super.getType());
	}

	public void setJobType(PolicyDTO.PolicyType type) {
		// Requires a non-null type, since name() is called on it.
		this.type = type.name();
	}
    
    public void setStartTime(Date time) {
    	startTime = time;
    }
    public Date getStartTime() {
    	return startTime;
    }
    
    public void setEndTime(Date time) {
    	endTime = time;
    }
    public Date getEndTime() {
    	return endTime;
    }
    
    public void setPolicyId(Long pid) {
    	policyId = pid;
    }
    public Long getPolicyId() {
    	return policyId;
    }
    
    public void setDataSize(Long size) {
    	dataSize = size;
    }
    public Long getDataSize() {
    	return dataSize;
    }
    
    public void setScaleFactor(Short factor) {
    	scaleFactor = factor;
    }
    public Short getScaleFactor() {
    	return scaleFactor;
    }

	public void setJobStatus(XSBStatus status) {
    	jobStatus = status;
    }
    public XSBStatus getJobStatus() {
    	return jobStatus;
    }
    
    public String toJsonString() {
    	// json-lib reads the bean's getters, so the output holds an entry for each public getter,
    	// the readability wrappers included.
    	JSONObject jo = (JSONObject)JSONSerializer.toJSON(this);
    	return jo.toString();
    }
    
    public static JobDTO fromJsonString(String jsStr) {
    	// The input must be a JSON object, not an array, for the cast to succeed; toBean then
    	// fills a new JobDTO through its setters, so a type value goes through setType's check.
    	JSONObject jo = (JSONObject)JSONSerializer.toJSON(jsStr);
    	return (JobDTO)JSONObject.toBean(jo, JobDTO.class);    	
    }
    
	public void setStatusLog(String log) {
		statusLog = log;
	}
	public String getStatusLog() {
		return statusLog;
	}
	public void setTrackingId(String id) {
		trackingId = id;
	}
	public String getTrackingId() {
		return trackingId;
	}
	
    @Override
    public String toString() {
    	// Shows only the id and status, e.g. "Job (42,null)" before a status is set.
    	return "Job (" + this.getJobId() + "," + jobStatus + ")";
    }
}
