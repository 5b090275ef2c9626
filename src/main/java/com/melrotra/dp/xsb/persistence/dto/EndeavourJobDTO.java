/*
 * Holds one job's stored properties, plus transient counts of its job sessions, and keeps a record
 * of which properties were changed. Plain set methods only assign a field. The matching update
 * methods assign the same field and also put the new value into the updates map under its
 * JobUpdatableField key, so the map gathers the changed properties and their latest values.
 * Setting the job name also sets the lowercase jobKey. Nested NextFireTimeInfo entries each hold a
 * type, a name and a next fire time for the job.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The name, type, flags and system hold state live in DTOBase; this class reaches them through
 * super calls or the inherited type field.
 */
public class EndeavourJobDTO extends DTOBase
{
	/**
	 * Change record filled by the update methods. Keys are enum constants, so updating the same
	 * property twice keeps only the last value. A HashMap also accepts null values, so an update
	 * to null is recorded rather than skipped. This class never clears it; only setUpdates
	 * replaces it.
	 */
	private transient Map<JobUpdatableField, Object> updates;

	/**
	 * Each constant pairs a change key with a property name string, returned by getFieldName.
	 * Every constant has exactly one matching update method in this class.
	 */
	public enum JobUpdatableField {
		TYPE("type"),
		SUBTYPE("subType"),
		FLAGS("flags"),
		SERVICEID("serviceId"),
		STATUS("status"),
		ISSYSTEMJOB("isSystemJob"),
		LASTSESSIONSTATUS("lastSessionStatus"),
		LASTSESSIONDURATION("lastSessionDuration"),
		POLICYID("policyId"),
		JOBKEY("jobKey"),
		NAME("name"),
		POLICYNAME("policyName"),
		DISPLAYNAME("displayName"),
		STATISTICS("statistics"),
		LASTJOBSESSION("lastJobsession"),
		TRIGGERIDS("triggerIds"),
		TRIGGERS("triggers"),
		LASTRUN("lastRun"),
		NEXTRUN("nextRun"),
		NEXTFIRETIMEINFOLIST("nextFireTimeInfoList"),
		ACTIONS("actions");

		private String fieldName;

		private JobUpdatableField(String value) {
			this.fieldName = value;
		}

		public String getFieldName() {
			return this.fieldName;
		}
	}

	/**
	 * The session counters start at 0, not null, and change only through their setters, so they
	 * never appear in the updates map.
	 */
	private transient Integer activeJobsessions = 0;
	private transient Integer pendingJobsessions = 0;
	private transient Integer idleJobsessions = 0;
	private transient Integer stoppableJobsessions = 0;
    private transient Integer resumableJobsessions = 0;
    private transient Integer cancelableJobsessions = 0;
    private transient Integer rerunnableJobsessions = 0;
	/**
	 * Transient like the counters above, and null until setStatusSortIndex is called.
	 */
	private transient String statusSortIndex;

	private boolean isSystemJob;
	private String jobKey;
	private String status;
	private String lastSessionStatus;
	private String policyId;
	private String policyName;
	private String displayName;
	private String subType;
	private String serviceId;
	private Long tenantId;
	/**
	 * Starts at 0L, so getLastRun returns a non-null value before any run time is set.
	 */
	private Long lastRun = 0L;
	/**
	 * Starts at Long.MAX_VALUE rather than null; nextRun below starts the same way.
	 */
	private Long lastSessionDuration = Long.MAX_VALUE;
	private UserContext runUserCtx;
	private Long nextRun = Long.MAX_VALUE;
	private List<NextFireTimeInfo> nextFireTimeInfoList;
	/**
	 * Starts at 0L. This field, tenantId and runUserCtx have no update method, so changing them is
	 * never recorded in updates.
	 */
	private Long runAsUser = 0L;

	private List<String> triggerIds;
	private List<EndeavourTriggerInfo> triggers;
	/**
	 * In this class actions and statistics are assigned only by updateActions and
	 * updateStatistics, so every assignment here is also recorded as a change.
	 */
	protected Object actions;
	protected Object statistics;
	protected JobsessionDTO lastJobsession;
	
	/**
	 * The lists start empty rather than null, so callers can add to them at once. The updates map
	 * must exist before any update method runs, or the put would throw NullPointerException.
	 */
	public EndeavourJobDTO() {
		updates = new HashMap<>();
		setTriggerIds(new ArrayList<>());
		triggers = new ArrayList<>();
		nextFireTimeInfoList = new ArrayList<>();
	}

	@Override
	public String toString() {
		// A null name gives "Job (null)", because string concatenation writes null as "null".
		return "Job (" + getName() + ")";
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get the job name.
	 *
	 * @return The name.
	 */
	public String getJobName() {
		return super.getName();
	}

	/**
	 * Set the name of this job.
	 *
	 * @param jobName
	 *            The name.
	 */
	public void setJobName(String jobName) {
		super.setName(jobName);
		// A null name leaves the previous jobKey unchanged. Otherwise the key is the lowercase
		// name in the default locale, for example "Nightly_Backup" becomes "nightly_backup".
		if (jobName != null) {
			this.jobKey = jobName.toLowerCase();
		}
	}

	public void updateJobName(String jobName) {
		setJobName(jobName);
		// Only NAME is put into updates, even though setJobName also changed the jobKey field; no
		// JOBKEY entry is added here.
		updates.put(JobUpdatableField.NAME, jobName);
	}


	
	/**
     * Lower case name for indexing.
     *
     * @return The jobKey.
     */
    public String getJobKey() {
        return jobKey;
    }

    /**
     * Set the name used for indexing.
     *
     * @param jobKey
     *            The jobKey.
     */
    public void setJobKey(String jobKey) {
        // Assigns the key directly, so it can differ from the lowercase form of the current name.
        this.jobKey = jobKey;
    }
	
	/**
	 * Return whether or not this job is on a system-level hold.
	 * @return The held flag.
	 */
	@Override
	public boolean isSystemHold() {
		return super.isSystemHold();
	}

	/**
	 * Set whether this job is on a system-level hold.
	 *
	 * @param hold
	 *            Is it on hold.
	 */
	@Override
	public void setSystemHold(boolean hold) {
		super.setSystemHold(hold);
	}

	/**
     * Return whether or not this job is a system job.
     * @return
     *          The system job flag.
     */
    public boolean isSystemJob() {
        return isSystemJob;
    }

    public void setIsSystemJob(boolean isSystemJob) {
        this.isSystemJob = isSystemJob;
    }
    

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }


    /**
     * Return the job subtype.
     *
     * @return The type.
     */
    public String getSubType() {
        return subType;
    }

    /**
     * Set the job subtype.
     *
     * @param subType
     *            The type.
     */
    public void setSubType(String subType) {
        this.subType = subType;
    }
    
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }
    
    public Object getActions() {
		return actions;
	}

	public Object getStatistics() {
		return statistics;
	}

	
    public Long getLastRun() {
        return lastRun;
    }

    public void setLastRun(Long lastRun) {
        this.lastRun = lastRun;
    }
    
    public Long getRunAsUser() {
        return runAsUser;
    }

    public void setRunAsUser(Long runAsUser) {
        this.runAsUser = runAsUser;
    }


    public Long getNextRun() {
        return nextRun;
    }

    public void setNextRun(Long nextRun) {
        this.nextRun = nextRun;
    }
    
    /**
     * Returns the live map, not a copy, so changes the caller makes are seen by later update calls
     * and by other readers.
     */
    public Map<JobUpdatableField, Object> getUpdates() {
		return updates;
	}

	/**
	 * Passing null makes the next update method throw NullPointerException, since each one calls
	 * put on this map.
	 */
	public void setUpdates(Map<JobUpdatableField, Object> updates) {
		this.updates = updates;
	}

	public void updateJobType(String type) {
		this.type = type;
		updates.put(JobUpdatableField.TYPE, type);
	}

	public void updateJobSubType(String type) {
		this.subType = type;
		updates.put(JobUpdatableField.SUBTYPE, type);
	}

	public @Override Long getFlags() {
		return super.getFlags();
	}

	public @Override void setFlags(Long flags) {
		super.setFlags(flags);
	}

	public void updateFlags(Long flags) {
		// Calls super.setFlags directly. The override above only delegates to the same method, so
		// the stored result is the same.
		super.setFlags(flags);
		updates.put(JobUpdatableField.FLAGS, flags);
	}


	public void updateServiceId(String serviceId) {
		this.serviceId = serviceId;
		updates.put(JobUpdatableField.SERVICEID, serviceId);
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public void updatePolicyId(String id) {
		this.policyId = id;
		updates.put(JobUpdatableField.POLICYID, id);
	}

	public void updatePolicyName(String name) {
		this.policyName = name;
		updates.put(JobUpdatableField.POLICYNAME, name);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void updateDisplayName(String displayName) {
		this.displayName = displayName;
		updates.put(JobUpdatableField.DISPLAYNAME, displayName);
	}

	public void updateJobKey(String jobKey) {
		this.jobKey = jobKey;
		updates.put(JobUpdatableField.JOBKEY, jobKey);
	}

	public void updateIsSystemJob(boolean isSystemJob) {
		this.isSystemJob = isSystemJob;
		// The boolean is autoboxed to Boolean when it is stored as a map value.
		updates.put(JobUpdatableField.ISSYSTEMJOB, isSystemJob);
	}

	public void updateStatus(String status) {
		this.status = status;
		updates.put(JobUpdatableField.STATUS, status);
	}

	public void updateLastSessionStatus(String status) {
		this.lastSessionStatus = status;
		updates.put(JobUpdatableField.LASTSESSIONSTATUS, status);
	}

	public void updateLastSessionDuration(Long duration) {
		this.lastSessionDuration = duration;
		updates.put(JobUpdatableField.LASTSESSIONDURATION, duration);
	}

	public void updateLastRun(Long lastRun) {
		this.lastRun = lastRun;
		updates.put(JobUpdatableField.LASTRUN, lastRun);
	}

	/**
	 * The caller's list reference is stored in both the field and the map, so later changes to
	 * that list show through both.
	 */
	public void updatenextFireTimeInfoList(List<NextFireTimeInfo> nextFireTimeInfoList) {
		this.nextFireTimeInfoList = nextFireTimeInfoList;
		updates.put(JobUpdatableField.NEXTFIRETIMEINFOLIST, nextFireTimeInfoList);
	}

	public void updateNextRun(Long nextRun) {
		this.nextRun = nextRun;
		updates.put(JobUpdatableField.NEXTRUN, nextRun);
	}

	public void updateActions(Object actions) {
		this.actions = actions;
		updates.put(JobUpdatableField.ACTIONS, actions);
	}

	public void updateStatistics(Object statistics) {
		this.statistics = statistics;
		updates.put(JobUpdatableField.STATISTICS, statistics);
	}

	public void updateLastJobsession(JobsessionDTO jobsession) {
		this.lastJobsession = jobsession;
		updates.put(JobUpdatableField.LASTJOBSESSION, jobsession);
	}

	public void updateTriggerIds(List<String> triggerIds) {
		// Like the other list updates, this keeps the caller's reference rather than a copy.
		this.triggerIds = triggerIds;
		updates.put(JobUpdatableField.TRIGGERIDS, triggerIds);
	}

	public void updateTriggers(List<EndeavourTriggerInfo> triggers) {
		this.triggers = triggers;
		updates.put(JobUpdatableField.TRIGGERS, triggers);
	}

	public Integer getActiveJobsessions() {
        return activeJobsessions;
    }

    public void setActiveJobsessions(Integer activeJobsessions) {
        this.activeJobsessions = activeJobsessions;
    }

    public Integer getPendingJobsessions() {
        return pendingJobsessions;
    }
    
    public void setPendingJobsessions(Integer pendingJobsessions) {
        this.pendingJobsessions = pendingJobsessions;
    }
    

    public Integer getIdleJobsessions() {
        return idleJobsessions;
    }

    public void setIdleJobsessions(Integer idleJobsessions) {
        this.idleJobsessions = idleJobsessions;
    }

    public Integer getStoppableJobsessions() {
		return stoppableJobsessions;
	}

	public void setStoppableJobsessions(Integer stoppableJobsessions) {
		this.stoppableJobsessions = stoppableJobsessions;
	}

    public Integer getCancelableJobsessions() {
        return cancelableJobsessions;
    }

    public void setCancelableJobsessions(Integer cancelableJobsessions) {
        this.cancelableJobsessions = cancelableJobsessions;
    }


	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
    
    public String getLastSessionStatus() {
		return lastSessionStatus;
	}

	public void setLastSessionStatus(String status) {
		this.lastSessionStatus = status;
	}
	
	public Long getLastSessionDuration() {
		return lastSessionDuration;
	}
	
	
	public void setLastSessionDuration(Long lastSessionDuration) {
		this.lastSessionDuration = lastSessionDuration;
	}
	
	
	public String getStatusSortIndex() {
		return statusSortIndex;
	}

	public void setStatusSortIndex(String statusSortIndex) {
		this.statusSortIndex = statusSortIndex;
	}

	public Integer getResumableJobsessions() {
		return resumableJobsessions;
	}

	public void setResumableJobsessions(Integer resumableJobsessions) {
		this.resumableJobsessions = resumableJobsessions;
	}

    public Integer getRerunnableJobsessions() {
        return rerunnableJobsessions;
    }

    public void setRerunnableJobsessions(Integer rerunnableJobsessions) {
        this.rerunnableJobsessions = rerunnableJobsessions;
    }

	public UserContext getRunUserCtx() {
		return runUserCtx;
	}

	public void setRunUserCtx(UserContext runUserCtx) {
		this.runUserCtx = runUserCtx;
	}

		
	public JobsessionDTO getLastJobsession() {
		return lastJobsession;
	}

	/**
	 * Assigns the last job session without recording a change; updateLastJobsession is the variant
	 * that records LASTJOBSESSION.
	 */
	public void setLastJobsesion(JobsessionDTO jobsession) {
		this.lastJobsession = jobsession;
	}	
	
	public List<EndeavourTriggerInfo> getTriggers() {
		return triggers;
	}

	
	public void setTriggers(List<EndeavourTriggerInfo> triggers) {
		this.triggers = triggers;
	}	

	public List<String> getTriggerIds() {
		return triggerIds;
	}

	public void setTriggerIds(List<String> triggerIds) {
		this.triggerIds = triggerIds;
	}

	public List<NextFireTimeInfo> getNextFireTimeInfoList() {
		return nextFireTimeInfoList;
	}

	public void setNextFireTimeInfoList(List<NextFireTimeInfo> nextFireTimeInfoList) {
		this.nextFireTimeInfoList = nextFireTimeInfoList;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing job, created as job.new
	 * NextFireTimeInfo().
	 */
	public class NextFireTimeInfo {
		private String type;
		private String name;
		/**
		 * Null until setNextFireTime is called; no default is applied.
		 */
		private Long nextFireTime;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public Long getNextFireTime() {
			return nextFireTime;
		}
		public void setNextFireTime(Long nextFireTime) {
			this.nextFireTime = nextFireTime;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}


	}
}
