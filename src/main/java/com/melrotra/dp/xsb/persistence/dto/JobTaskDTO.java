/*
 * Describes one task inside a job: a composite key of job id and task id, links to a node, volume
 * and report, a time span, a status, log text and a tracking id and name. The key lives in a
 * nested JobTaskKey object that the job id and task id wrappers read and write. The task type is
 * kept as a JobTaskType name in DTOBase's type string. Status can be set from an enum or from a
 * string that falls back to UNKNOWN.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.Date;

/**
 * Representation of a Job Task record
 * 
 * 
 */
public class JobTaskDTO extends DTOBase {
	
	public static enum JobTaskType {
		UNKNOWN, GENERIC, DECOMPOSE, DISCOVER, INDEX, PURGE, RUNREPORT, SCRIPT, NETAPP
	}
	
	/**
	 * Compares and hashes by its text form "jobId.taskId", e.g. job 12 task 3 gives "12.3";
	 * missing ids print as "null", so two empty keys are equal.
	 */
	public static class JobTaskKey {
		private Long jobId;
		private Long taskId;
		
		public JobTaskKey() {}
		
		public JobTaskKey(Long jobId, Long taskId) {
			this.jobId = jobId;
			this.taskId = taskId;
		}
		
		public Long getJobId() {
			return jobId;
		}
		public void setJobId(Long jobId) {
			this.jobId = jobId;
		}
		
		public Long getTaskId() {
			return taskId;
		}
		public void setTaskId(Long taskId) {
			this.taskId = taskId;
		}
		
		@Override
		public String toString() {
			return jobId + "." + taskId;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o instanceof JobTaskKey) {
				// Comparing through toString keeps equals consistent with hashCode below.
				return toString().equals(o.toString());
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
		
	}
	
	
	/**
	 * Shared with callers through getJobTaskId, so changing the returned key changes this task's
	 * ids; it must not be set to null, or the id wrappers throw NullPointerException.
	 */
	private JobTaskKey jobTaskId;
	
	private Long nodeId;
	private Long volumeId;
	private Long reportId;
	private Date startTime;
	private Date endTime;
	private XSBStatus taskStatus = XSBStatus.UNKNOWN;
	private String statusLog;
	private String trackingId;
	private String trackingName;
	
	public JobTaskDTO() {
		// Creating the key here lets setJobId and setTaskId work on a new object without a key
		// being supplied first.
		jobTaskId = new JobTaskKey();
		this.type = JobTaskType.UNKNOWN.name();
	}
	
	/* Readability wrappers*/
	public Long getJobId() {
		return jobTaskId.getJobId();
	}
	public void setJobId(Long jobId) {
		jobTaskId.setJobId(jobId);
	}

	public Long getTaskId() {
		return jobTaskId.getTaskId();
	}
	public void setTaskId(Long taskId) {
		jobTaskId.setTaskId(taskId);
	}
	
	public JobTaskKey getJobTaskId() {
		return jobTaskId;
	}	
	public void setJobTaskId(JobTaskKey jobTaskId) {
		this.jobTaskId = jobTaskId;
	}

    public String getJobTaskName() {
    	return super.getName();
    }
    public void setJobTaskName(String name) {
    	super.setName(name);
    }
    
    @Override
	public void setType(String type) {
		// Null maps to UNKNOWN; other values must match a JobTaskType name exactly, e.g. "PURGE"
		// works but "purge" throws IllegalArgumentException.
		if (type == null) {
			setJobTaskType(JobTaskType.UNKNOWN);
		} else {
			JobTaskType x = JobTaskType.valueOf(type);
			setJobTaskType(x);
		}
	}

	/* Readability wrappers */
	public JobTaskType getJobTaskType() {
		// Each setter here stores an enum name, so this parse succeeds for values set through
		// them.
		return JobTaskType.valueOf(super.getType());
	}

	public void setJobTaskType(JobTaskType type) {
		this.type = type.name();
	}
    
    public Long getNodeId() {
    	return nodeId;
    }
    public void setNodeId(Long nodeId) {
    	this.nodeId = nodeId;
    }
    
    public Long getVolumeId() {
    	return volumeId;
    }
    public void setVolumeId(Long volumeId) {
    	this.volumeId = volumeId;
    }

    public Long getReportId() {
    	return reportId;
    }
    public void setReportId(Long reportId) {
    	this.reportId = reportId;
    }
    
    public Date getStartTime() {
    	return startTime;
    }
    public void setStartTime(Date startTime) {
    	this.startTime = startTime;
    }
    
    public Date getEndTime() {
    	return endTime;
    }
    public void setEndTime(Date endTime) {
    	this.endTime = endTime;
    }
    
    /**
     * Unlike the string overload, this stores null as given instead of the UNKNOWN default.
     */
    public void setTaskStatus(XSBStatus status) {
    	this.taskStatus = status;
    }
    // String variant; null or unknown names fall back to UNKNOWN
    public void setTaskStatus(String status) {
    	try {
    		taskStatus = XSBStatus.valueOf(status);
    	} catch (IllegalArgumentException iae) {
    		taskStatus = XSBStatus.UNKNOWN;
    	} catch (NullPointerException npe) {
    		taskStatus = XSBStatus.UNKNOWN;
    	}
    }
    
    public XSBStatus getTaskStatus() {
    	return taskStatus;
    }
    
    public void setStatusLog(String log) {
    	this.statusLog = log;
    }
    
    public String getStatusLog() {
    	return statusLog;
    }

    public void setTrackingId(String id) {
    	this.trackingId = id;
    }
    public String getTrackingId() {
    	return trackingId;
    }
    
    public void setTrackingName(String name) {
    	this.trackingName = name;
    }
    public String getTrackingName() {
    	return trackingName;
    }
	
    @Override
    public String toString() {
    	// Uses the name and tracking name rather than the ids, e.g. "JobTask (t1,null)" when no
    	// tracking name is set.
    	return "JobTask (" + this.getJobTaskName() + "," + this.getTrackingName() + ")";
    }
}
