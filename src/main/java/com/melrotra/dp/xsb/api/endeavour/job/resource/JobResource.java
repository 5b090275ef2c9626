/*
 * Holds one job as serialized to JSON: identifiers, names with display names, status codes,
 * schedule times, session counts, and optional embedded policy, triggers and last run. The outer
 * class only stores what its setters receive. The nested NextFireTimeInfo is different: it copies
 * a job DTO's next-fire entry and translates the entry's type in its constructor.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnore;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTriggerInfo;

import java.util.List;
import java.util.Set;

public class JobResource extends BaseResourceSupport {

	/**
	 * Jackson writes this under the name "id", while Java code still uses getJobId and setJobId.
	 */
	@JsonProperty("id")
	private String jobId;

	private String name;

	private String description;

	private String policyId;

	private String policyName;

	/**
	 * Each code field such as type has a matching DisplayName field; the outer class never derives
	 * one from the other, so callers must set both.
	 */
	private String type;
	private String typeDisplayName;
	@ECJsonIgnoreNullValue
	private String applicationType;

	private String subType;
	private String subTypeDisplayName;

	private String serviceId;

	private String displayName;

	private String status;

	private String statusDisplayName;

	private String lastSessionStatus;
	private String lastSessionStatusDisplayName;
	
	/**
	 * triggerIds holds only ids, while triggerData holds trigger details as EndeavourTriggerInfo;
	 * the two lists are set independently.
	 */
	private List<String> triggerIds;
	private List<EndeavourTriggerInfo> triggerData;
	
	/**
	 * lastRunTime and nextFireTime are the API names that ListJobOption maps to the DTO names
	 * lastRun and nextRun.
	 */
	private Long lastRunTime;

	private Long nextFireTime;

	/**
	 * Entries are objects of the inner NextFireTimeInfo class below, each with its own type,
	 * translated type name and time.
	 */
	private List<NextFireTimeInfo> nextFireTimes;
	
	private Long lastSessionDuration;

	private Long tenantId;

	/**
	 * Held as an untyped Object and returned exactly as set, so whatever structure the setter
	 * receives is what the getter hands back.
	 */
	private Object actions;

	private Object statistics;

	/**
	 * The seven session counts are boxed, so null stays distinct from 0 until a setter runs.
	 */
	@ECJsonIgnore
	private Integer activeJobsessions;

	@ECJsonIgnore
	private Integer pendingJobsessions;

	@ECJsonIgnore
	private Integer idleJobsessions;

	@ECJsonIgnore
	private Integer stoppableJobsessions;

	@ECJsonIgnore
	private Integer resumableJobsessions;

	@ECJsonIgnore
	private Integer cancelableJobsessions;

	@ECJsonIgnore
	private Integer rerunnableJobsessions;

	@ECJsonIgnore
	private String statusSortIndex;

	/**
	 * The names policy, triggers and lastrun match the values of ListJobOption's EMBED_POLICY,
	 * EMBED_TRIGGERS and EMBED_LASTRUN.
	 */
	@ECJsonIgnoreNullValue
	private Object policy;

	/**
	 * A Set, so a trigger added twice is held once, as decided by its equals method.
	 */
	@ECJsonIgnoreNullValue
	private Set<Object> triggers;

	@ECJsonIgnoreNullValue
	private Object lastrun;
	
	public Object getLastrun() {
        return lastrun;
    }

    /**
     * Stores the argument as given, with no type check, since the field is an Object.
     */
    public void setLastrun(Object session) {
        this.lastrun = session;
    }

    public Set<Object> getTriggers() {
        return triggers;
    }

    public void setTriggers(Set<Object> triggers) {
        this.triggers = triggers;
    }

    public Object getPolicy() {
        return policy;
    }

    public void setPolicy(Object policy) {
        this.policy = policy;
    }

    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public List<String> getTriggerIds() {
    	return triggerIds;
    }

    public void setTriggerIds(List<String> triggerIds) {
    	this.triggerIds = triggerIds;
    }
    
	/**
	 * The getter is named getTrigger while the setter is setTriggerData; both work on the
	 * triggerData field.
	 */
	public List<EndeavourTriggerInfo> getTrigger() {
		return triggerData;
	}

	public void setTriggerData(List<EndeavourTriggerInfo> triggerData) {
		this.triggerData = triggerData;
	}

	public Long getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(Long lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public Long getNextFireTime() {
		return nextFireTime;
	}

	public void setNextFireTime(Long nextFireTime) {
		this.nextFireTime = nextFireTime;
	}

	public Long getLastSessionDuration() {
		return lastSessionDuration;
	}

	public void setLastSessionDuration(Long lastSessionDuration) {
		this.lastSessionDuration = lastSessionDuration;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastSessionStatus() {
		return lastSessionStatus;
	}

	public void setLastSessionStatus(String lastSessionStatus) {
		this.lastSessionStatus = lastSessionStatus;
	}

	/**
	 * The session-count accessors only pass boxed values through, so any getter may return null.
	 */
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

	public Integer getResumableJobsessions() {
		return resumableJobsessions;
	}

	public void setResumableJobsessions(Integer resumableJobsessions) {
		this.resumableJobsessions = resumableJobsessions;
	}

	public Integer getCancelableJobsessions() {
		return cancelableJobsessions;
	}

	public void setCancelableJobsessions(Integer cancelableJobsessions) {
		this.cancelableJobsessions = cancelableJobsessions;
	}

	public Integer getRerunnableJobsessions() {
		return rerunnableJobsessions;
	}

	public void setRerunnableJobsessions(Integer rerunnableJobsessions) {
		this.rerunnableJobsessions = rerunnableJobsessions;
	}

	public String getStatusSortIndex() {
		return statusSortIndex;
	}

	public void setStatusSortIndex(String statusSortIndex) {
		this.statusSortIndex = statusSortIndex;
	}



	public Object getActions() {
		return actions;
	}

	public void setActions(Object actions) {
		this.actions = actions;
	}

	public Object getStatistics() {
		return statistics;
	}

	public void setStatistics(Object statistics) {
		this.statistics = statistics;
	}

	public String getTypeDisplayName() {
		return typeDisplayName;
	}

	public void setTypeDisplayName(String typeDisplayName) {
		this.typeDisplayName = typeDisplayName;
	}

	public String getSubTypeDisplayName() {
		return subTypeDisplayName;
	}

	public void setSubTypeDisplayName(String subTypeDisplayName) {
		this.subTypeDisplayName = subTypeDisplayName;
	}

	public String getStatusDisplayName() {
		return statusDisplayName;
	}

	public void setStatusDisplayName(String statusDisplayName) {
		this.statusDisplayName = statusDisplayName;
	}

	public String getLastSessionStatusDisplayName() {
		return lastSessionStatusDisplayName;
	}

	public void setLastSessionStatusDisplayName(String lastSessionStatusDisplayName) {
		this.lastSessionStatusDisplayName = lastSessionStatusDisplayName;
	}

	public List<NextFireTimeInfo> getNextFireTimes() {
		return this.nextFireTimes;
	}
	
	public void setNextFireTimes(List<NextFireTimeInfo> nextFireTimes) {
		this.nextFireTimes = nextFireTimes;
	}
	
	/**
	 * A non-static inner class, so creating one needs an enclosing JobResource, as in
	 * jobResource.new NextFireTimeInfo(dto, translator); the class is package-private but its
	 * getters are public.
	 */
	class NextFireTimeInfo {
		private String type;
		private String typeDisplayName;
		private String name;
		private Long nextFireTime;
		
		/**
		 * Copies type, name and next fire time from the DTO entry. typeDisplayName comes from
		 * translating the key that TranslationKeys.policySubPolicyType builds from the type. Both
		 * the entry and translator must be non-null, since methods are called on them.
		 */
		public NextFireTimeInfo(EndeavourJobDTO.NextFireTimeInfo nextFireTimeInfo, Translator translator) {
			this.type = nextFireTimeInfo.getType();
			this.typeDisplayName = translator.translateByKey(TranslationKeys.policySubPolicyType(this.type));
			this.nextFireTime = nextFireTimeInfo.getNextFireTime();
			this.name = nextFireTimeInfo.getName();
		}
		
		public String getType() {
			return this.type;
		}
		
		/**
		 * Changing type afterwards leaves typeDisplayName as the constructor translated it; call
		 * setTypeDisplayName to keep the two in step.
		 */
		public void setType(String type) {
			this.type = type;
		}
		
		public String getName() {
			return this.name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public Long getNextFireTime() {
			return this.nextFireTime;
		}
		
		public void setNextFireTime(Long nextFireTime) {
			this.nextFireTime = nextFireTime;
		}
		
		public String getTypeDisplayName() {
			return this.typeDisplayName;
		}
		
		/**
		 * Replaces the constructor's translated value with the text given.
		 */
		public void setTypeDisplayName(String typeDisplayName) {
			this.typeDisplayName = typeDisplayName;
		}
	}
}
