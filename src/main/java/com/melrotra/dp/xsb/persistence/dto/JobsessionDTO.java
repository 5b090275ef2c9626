/*
 * Describes one run of a job on top of TaskDTO's task fields. It adds job identity (id, name,
 * lowercase key), a service id, expiry times, catalog, condensed and WORM flags, a policy
 * snapshot, run parameters and the running user context. Each update method sets a field and
 * records the value in the updates map under a JobsessionUpdatableField constant, so a caller can
 * persist only what changed. A shared Jackson ObjectMapper turns the object into JSON and back.
 * duplicate produces a copy whose change map is separate from the original's.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

public class JobsessionDTO extends TaskDTO 
implements Cloneable {
	
	/**
	 * Each fieldName is the camelCase property name, e.g. EXPIRESAT gives "expiresAt". INDEX is
	 * recorded by updateIndexStatus, RERUN by updateRerun and WORMPROTECTED by
	 * updateWormProtected, although their accessors carry other names.
	 */
	public enum JobsessionUpdatableField {
		
		INDEX("index"),
		STATUS("status"),
		NEXTACTION("nextAction"),
		START("start"),
		END("end"),
		DURATION("duration"),
		JOBID("jobId"),
		JOBNAME("jobName"),
		JOBKEY("jobKey"),
		RETENTION("retention"),
		SUBPOLICYTYPE("subPolicyType"),
		RESOURCEID("resourceId"),
		SERVICEID("serviceId"),
		DISPLAYNAME("displayName"),
		TRACKINGID("trackingId"),
		RESULTS("results"),
		STATISTICS("statistics"),
		MESSAGE("message"),
		DESCRIPTION("description"),
		PERCENT("percent"),
		RETENTIONUNIT("retentionUnit"),
		EXPIRESAT("expiresAt"),
		EXPIRATIONTIME("expirationTime"),
		EXPIRED("expired"),
		HASCATALOG("hasCatalog"),
		HASCONDENSED("hasCondensed"),
		RERUN("rerun"),
		LASTTASK("lastTask"),
		USERUPDATE("userUpdate"),
		WORMPROTECTED("wormProtected"),
		CONTEXTPROPERTIES("contextProperties"),
		PROPERTIES("properties"),
		ACTIONS("actions");

		
		private String fieldName;
		private JobsessionUpdatableField(String value) {
			this.fieldName=value;
		}
		public String getFieldName() {
			return this.fieldName;
		}
		
	}
	
    private String jobId;
    private String jobName;
	private String jobKey;
	private String subType;

	private String subPolicyType;

	/**
	 * Transient, so Java serialization skips it. No setter exists, so only the constructor and
	 * duplicate create it. The update* methods rely on that.
	 */
	private transient Map<JobsessionUpdatableField,Object> updates;
	
	/**
	 * A fresh map lets every update method put into it without a null check.
	 */
	public JobsessionDTO() {
		updates=new HashMap<JobsessionUpdatableField,Object>();
	}
	
	private String serviceId;

	private String displayName;
	private Long taskCount;

	/**
	 * The type is kept exactly as given, with no case change or default.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return super.getType();
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	/**
	 * Also derives jobKey as the lowercased name, e.g. "Daily_SQL" gives "daily_sql"; a null name
	 * leaves the earlier jobKey untouched. A later setJobKey call overrides the derived key.
	 */
	public void setJobName(String jobName) {
		this.jobName = jobName;
		if (jobName != null) {
			this.jobKey = jobName.toLowerCase();
		}
	}

	public String getJobKey() {
		return jobKey;
	}

	public void setJobKey(String jobKey) {
		this.jobKey = jobKey;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getSubPolicyType() {
		return subPolicyType;
	}

	public void setSubPolicyType(String subPolicyType) {
		this.subPolicyType = subPolicyType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Long getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(Long taskCount) {
		this.taskCount = taskCount;
	}

	/**
	 * Starts at 0 rather than null, as runAsUser does, so unboxing the value of a fresh object
	 * does not throw.
	 */
	private Long lastTask = 0L;

	public Long getLastTask() {
		return lastTask;
	}

	public void setLastTask(Long lastTask) {
		this.lastTask = lastTask;
	}

	private Long runAsUser = 0L;

	public Long getRunAsUser() {
		return runAsUser;
	}

	public void setRunAsUser(Long runAsUser) {
		this.runAsUser = runAsUser;
	}
	
	/**
	 * Returns the live map, not a copy; clearing it resets the pending changes recorded for this
	 * object.
	 */
	public Map<JobsessionUpdatableField,Object> getUpdates(){
		return this.updates;
	}
	
	/**
	 * Every update method sets the field first and then puts the value, null included, under its
	 * constant. A second update of the same field replaces the earlier entry, so the map holds
	 * only the latest value per field.
	 */
	public void updateIndexStatus(String status) {
		this.index=status;
		this.updates.put(JobsessionUpdatableField.INDEX, status);
	}
	
	/**
	 * status and the other fields this class does not declare are TaskDTO fields assigned
	 * directly, so any setter in TaskDTO is bypassed.
	 */
	public void updateStatus(String status) {
		this.status=status;
		this.updates.put(JobsessionUpdatableField.STATUS, status);
	}
	
	public void updateNextAction(String nextAction) {
		this.nextAction=nextAction;
		this.updates.put(JobsessionUpdatableField.NEXTACTION, nextAction);
	}
	
	public void updateStart(Long start) {
		this.start=start;
		this.updates.put(JobsessionUpdatableField.START, start);
	}

	public void updateEnd(Long end) {
		this.end=end;
		this.updates.put(JobsessionUpdatableField.END, end);
	}
	
	public void updateDuration(Long duration) {
		this.duration=duration;
		this.updates.put(JobsessionUpdatableField.DURATION, duration);
	}
	
	public void updatePercent(Integer percent) {
		this.percent=percent;
		this.updates.put(JobsessionUpdatableField.PERCENT, percent);
	}
	
	public void updateRetention(Long retention) {
		this.retention=retention;
		this.updates.put(JobsessionUpdatableField.RETENTION, retention);
	}
	
	public void updateLastTask(Long lastTask) {
		this.lastTask=lastTask;
		this.updates.put(JobsessionUpdatableField.LASTTASK, lastTask);
	}
	
	public void updateRetentionUnit(String retentionUnit) {
		this.retentionUnit=retentionUnit;
		this.updates.put(JobsessionUpdatableField.RETENTIONUNIT, retentionUnit);
	}
	
	public void updateSubPolicyType(String subPolicyType) {
		this.subPolicyType=subPolicyType;
		this.updates.put(JobsessionUpdatableField.SUBPOLICYTYPE, subPolicyType);
	}
	
	/**
	 * Unlike setJobName, this does not derive jobKey; call updateJobKey as well when the key must
	 * follow the name, otherwise the map records only JOBNAME.
	 */
	public void updateJobName(String jobName) {
		this.jobName=jobName;
		this.updates.put(JobsessionUpdatableField.JOBNAME, jobName);
	}
	
	public void updateJobKey(String jobKey) {
		this.jobKey=jobKey;
		this.updates.put(JobsessionUpdatableField.JOBKEY, jobKey);
	}
	
	public void updateJobId(String jobId) {
		this.jobId=jobId;
		this.updates.put(JobsessionUpdatableField.JOBID, jobId);
	}
	
	public void updateResourceId(String resourceId) {
		this.resourceId=resourceId;
		this.updates.put(JobsessionUpdatableField.RESOURCEID, resourceId);
	}
	
	public void updateServiceId(String serviceId) {
		this.serviceId=serviceId;
		this.updates.put(JobsessionUpdatableField.SERVICEID, serviceId);
	}
	public void updateDisplayName(String displayName) {
		this.displayName=displayName;
		this.updates.put(JobsessionUpdatableField.DISPLAYNAME, displayName);
	}
	
	public void updateTrackingId(String trackingId) {
		this.trackingId=trackingId;
		this.updates.put(JobsessionUpdatableField.TRACKINGID, trackingId);
	}
	
	public void updateResults(Object results) {
		this.results=results;
		this.updates.put(JobsessionUpdatableField.RESULTS, results);
	}
	
	/**
	 * The caller's map is stored by reference in both the field and the updates map, so later
	 * edits to it show in both.
	 */
	public void updateStatistics(Map<String, Object> statistics) {
		this.statistics=statistics;
		this.updates.put(JobsessionUpdatableField.STATISTICS, statistics);
	}
	
	public void updateMessage(String message) {
		this.message=message;
		this.updates.put(JobsessionUpdatableField.MESSAGE, message);
	}
	
	public void updateDescription(String description) {
		this.description=description;
		this.updates.put(JobsessionUpdatableField.DESCRIPTION, description);
	}
	
	public void updateContextProperties(Map<String, Object> contextProperties) {
		this.contextProperties=contextProperties;
		this.updates.put(JobsessionUpdatableField.CONTEXTPROPERTIES, contextProperties);
	}
	
	public void updateProperties(Map<String, Object> properties) {
		this.properties=properties;
		this.updates.put(JobsessionUpdatableField.PROPERTIES, properties);
	}
	public void updateActions(Object actions) {
		this.actions=actions;
		this.updates.put(JobsessionUpdatableField.ACTIONS, actions);
	}
	
	public void updateExpiresAt(Long expiresAt) {
		this.expiresAt=expiresAt;
		this.updates.put(JobsessionUpdatableField.EXPIRESAT, expiresAt);
	}
	
	public void updateExpirationTime(Long expirationTime) {
		this.expirationTime=expirationTime;
		this.updates.put(JobsessionUpdatableField.EXPIRATIONTIME, expirationTime);
	}
	
	public void updateExpired(boolean expired) {
		this.expired=expired;
		this.updates.put(JobsessionUpdatableField.EXPIRED, expired);
	}
	
	public void updateHasCatalog(boolean hasCatalog) {
		this.hasCatalog=hasCatalog;
		this.updates.put(JobsessionUpdatableField.HASCATALOG, hasCatalog);
	}
	
	public void updateHasCondensed(boolean hasCondensed) {
		this.hasCondensed=hasCondensed;
		this.updates.put(JobsessionUpdatableField.HASCONDENSED, hasCondensed);
	}
	
	public void updateRerun(boolean rerun) {
		this.rerun=rerun;
		this.updates.put(JobsessionUpdatableField.RERUN, rerun);
	}
	public void updateUserUpdate(boolean userUpdate) {
		this.userUpdate=userUpdate;
		this.updates.put(JobsessionUpdatableField.USERUPDATE, userUpdate);
	}
	
	public void updateWormProtected(boolean wormProtected) {
		this.wormProtected=wormProtected;
		this.updates.put(JobsessionUpdatableField.WORMPROTECTED, wormProtected);
	}
	
	private Map<String, Object> contextProperties;

    public Map<String, Object> getContextProperties() {
        return contextProperties;
    }

    public void setContextProperties(Map<String, Object> contextProperties) {
        this.contextProperties = contextProperties;
    }
 
    
   private EndeavourPolicyDTO policySnapshot;
    
	public EndeavourPolicyDTO getPolicySnapshot() {
		return policySnapshot;
	}

	public void setPolicySnapshot(EndeavourPolicyDTO policySnapshot) {
		this.policySnapshot = policySnapshot;
	}
	
	private Map<String, Object> params;

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
    
	/**
	 * One ObjectMapper serves every instance; Jackson's ObjectMapper may be shared across threads
	 * once configured, and nothing here reconfigures it.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Any Jackson failure is rethrown as XSBException with the original as its cause, so callers
	 * face one unchecked exception type.
	 */
	public String serializetoJSONString() {
		try {
			return mapper.writeValueAsString(this);
		} catch (Exception e) {
			throw new XSBException("", e);
		}
	}

	/**
	 * A null input returns a new empty object rather than failing, while empty or malformed text
	 * raises an error that is wrapped in XSBException. Jackson builds the result through the
	 * no-argument constructor, so the result also starts with an empty updates map.
	 */
	public static JobsessionDTO deserializefromJSONString(String stream) {

		try {
			if (stream == null)
				return new JobsessionDTO();
			return mapper.readValue(stream,JobsessionDTO.class);
		} catch (Exception e) {
			throw new XSBException("", e);

		}
	}
	
	
	/**
	 * Read and written through getIndexStatus and setIndexStatus.
	 */
	private String index;

	public String getIndexStatus() {
		return index;
	}

	public void setIndexStatus(String index) {
		this.index = index;
	}
	
	private String nextAction;

	public String getNextAction() {
		return nextAction;
	}

	public void setNextAction(String nextAction) {
		this.nextAction = nextAction;
	}

	/**
	 * Both accessors go straight to the inherited retentionUnit field.
	 */
	@Override
	public String getRetentionUnit() {
		return retentionUnit;
	}

	@Override
	public void setRetentionUnit(String retentionUnit) {
		this.retentionUnit = retentionUnit;
	}

	private Long expiresAt;

	public Long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Long expiresAt) {
		this.expiresAt = expiresAt;
	}

	private Long expirationTime;

	public Long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(Long expirationTime) {
		this.expirationTime = expirationTime;
	}

	private boolean rerun = false;

	public boolean isRerunnable() {
		return rerun;
	}

	public void setRerunnable(boolean reRunnable) {
		this.rerun = reRunnable;
	}
	
	private boolean hasCatalog = false;

	public boolean hasCatalog() {
		return hasCatalog;
	}

	public void setHasCatalog(boolean hasCatalog) {
		this.hasCatalog = hasCatalog;
	}
	
	private boolean hasCondensed = false;

	public boolean hasCondensed() {
		return hasCondensed;
	}

	public void setHasCondensed(boolean hasCondensed) {
		this.hasCondensed = hasCondensed;
	}
	
	 private boolean userUpdate;
	    
	  public boolean isUserUpdate() {
		return userUpdate;
	}

	public void setUserUpdate(boolean jobUpdate) {
		this.userUpdate = jobUpdate;
	}

	/**
	 * A boxed Boolean that starts at false; setWormProtected takes a primitive, so no setter here
	 * can store null, and isWormProtected unboxes the value.
	 */
	private Boolean wormProtected = false;
	    
	    public Boolean getWormProtected() {
			return wormProtected;
		}

		public boolean isWormProtected() {
	        return wormProtected;
	    }

	    public void setWormProtected(boolean temp) {
	        this.wormProtected = temp;
	    }
	    
	    private UserContext runUserCtx;

		public UserContext getRunUserCtx() {
			return runUserCtx;
		}

		public void setRunUserCtx(UserContext runUserCtx) {
			this.runUserCtx = runUserCtx;
		}

		/**
		 * Starts at Long.MAX_VALUE, not null, until setDuration or updateDuration gives a value.
		 */
		private Long duration = Long.MAX_VALUE;

		public Long getDuration() {
			return duration;
		}

		public void setDuration(Long duration) {
			this.duration = duration;
		}

		private Long sessionKey = null;

		public Long getSessionKey() {
			return sessionKey;
		}

		public void setSessionKey(Long sessionKey) {
			this.sessionKey = sessionKey;
		}
		
		private Long taskKey = null;

		public Long getTaskKey() {
			return taskKey;
		}

		public void setTaskKey(Long taskKey) {
			this.taskKey = taskKey;
		}
		
		
		/**
		 * clone() supplies the field values, and then the updates map is replaced by a new HashMap
		 * holding the same entries. Update calls on the copy are therefore not recorded in the
		 * original, and the other way round. The entry values, such as a statistics map, are still
		 * shared.
		 */
		public JobsessionDTO duplicate() throws CloneNotSupportedException {
			JobsessionDTO copy = (JobsessionDTO) clone();
			if (this.updates != null) {
				copy.updates = new HashMap<JobsessionUpdatableField,Object>(this.updates);
			}
			return copy;
		}
    
    
		
}
