/*
 * Holds a mutable set of filters, paging counters, time windows and sort rules for a job-session
 * search, each with a plain getter and setter and a default set at field declaration. Callers fill
 * in only the fields they need and leave the rest at their defaults. The one coupling between
 * setters is the exact-phrase and pattern pair, where each setter clears the other. The list
 * filters start as empty immutable lists, the property filters start as a mutable map, and
 * duplicate() gives a shallow copy that is then changed independently.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Cloneable so that duplicate() can use Object.clone(), which copies field values only,
 * so a copy and its original share the same list, map and Date objects until one of them is given
 * a new one through a setter.
 */
public class JobsessionSearchCriteria implements Cloneable {
	
	private String id;
	/**
	 * The int and long counters start at 0 or -1, so code reading maxSeqNo or resultCount sees -1
	 * until a setter has run, which a caller can tell apart from any count of zero or more.
	 */
	private int chunkSize = 0;
	private long maxSeqNo = -1;
	private long resultCount = -1;
	private int requestCount = 0;
	private int startIndex = 0;
	/**
	 * By default the range is 12 with unit "hour", and the period below is 24 with unit "hour";
	 * the units are free strings that this class never checks.
	 */
	private int range = 12;
	private String rangeUnit = "hour";
	/**
	 * These Integer fields may be null and start null, so unboxing a getter result into an int
	 * throws NullPointerException until a value is set.
	 */
	private Integer statsDays = null;
	private Integer trendDays = null;
	
	private Integer period = 24;
	private Integer segment = null;
	private Integer increment = null;	
	private String periodUnit = "hour";
	private String segmentUnit = null;
	private String incrementUnit = null;
	private static final String HOUR = "hour";
	
	/**
	 * Each Date and Long bound is null until set; getters hand back the stored Date object itself,
	 * so changing it through a getter also changes this criteria.
	 */
	private Date jobEarlierTime;
	private Date jobLaterTime;
	private Date jobEndEarlierTime;
	private Date jobEndLaterTime;
	private Long expireLaterThan;
	private Long expireEarlierThan;
	private Long expirationTimeLaterThan;
	private Long expirationTimeEarlierThan;
	/**
	 * Each list filter starts as Collections.emptyList(), which is immutable, so calling add on a
	 * list got from a getter before its setter has run throws UnsupportedOperationException;
	 * callers replace the whole list instead.
	 */
	private List<String> types = Collections.emptyList();
	private List<String> exclTypes = Collections.emptyList();
	private List<String> subTypes = Collections.emptyList();
	private List<String> exclSubTypes = Collections.emptyList();
	private List<String> subPolicyTypes = Collections.emptyList();
	// List of job names
	private List<String> nameList = Collections.emptyList();
	// List of excluded job names
	private List<String> excludeNameList = Collections.emptyList();
	// List of job sessions to query
	private List<Long> jList = Collections.emptyList();
	/**
	 * Like the lists above, each of these starts empty and immutable and is only exposed through
	 * its paired getter and setter; the setter stores the caller's list object as is, null
	 * included.
	 */
	private List<Long> pList = Collections.emptyList();
	private List<Long> epList = Collections.emptyList();
    private List<String> bList = Collections.emptyList();
    private List<String> ebList = Collections.emptyList();
	private List<Long> tList = Collections.emptyList();
	private List<String> sList = Collections.emptyList();
	private List<String> esList = Collections.emptyList();
    private List<String> kList = Collections.emptyList();
    private List<String> rList = Collections.emptyList();
    private List<String> sidList = Collections.emptyList();
    private List<String> naList = Collections.emptyList();
    
    // Range filter for job end time
    private List<Long> etrList = Collections.emptyList();
	/*
	 * Property filters
	 * Key = property name
	 * List of String = filter options
	 */
    private Map <String, List<String>> propertyList = new HashMap <String, List<String>>();

	/**
	 * Holds the caller's sort order as given; the class neither checks it against SortableField
	 * nor removes duplicates.
	 */
	private List<SortCriteria> sortCriteriaList = Collections.emptyList();

	private List<String> indexList = Collections.emptyList();
	/**
	 * These two flags can only be turned on, by setTaskOnly() and setJobOnly(), so once set they
	 * stay true for this instance and any duplicate made after that.
	 */
	private boolean taskOnly = false;
	private boolean jobOnly = false;
	private boolean exclUncompleted = false;
    private boolean exclUnstarted = false;

	private boolean notExpiredByUser = false;
	
    private boolean sensitive = false;
    private boolean onlyExpired = false;
    /**
     * The include flags default to true and the only flags to false, and each has its own setter,
     * so this class keeps no rule between, say, onlyExpired and includeExpired; any combination
     * can be stored.
     */
    private boolean includeExpired = true;
    private boolean onlyNoCatalog = false;
    private boolean includeNoCatalog = true;
    private boolean onlyUncondensed = false;
    private boolean onlyCondensed = false;
    private boolean onlyRerunnable = false;
    private boolean onlyNotRerunnable = false;
    private boolean includeNotRerunnable = true;
    private boolean includeAll = false;
	/**
	 * Enum.name() yields the constant's declared name, so the default is the string "EN_US" rather
	 * than the enum value itself.
	 */
	private String langType = LogMessageLangType.EN_US.name();

	private boolean exclusion = false;
    /**
     * At most one of these two is non-null after a call to either text setter, because each setter
     * clears the other.
     */
    private String exactPhrase;
    private String pattern;
    
    /**
     * The constant names are lowercase, so Enum.valueOf matches only strings in exactly this case,
     * for example "jobName" but not "JOBNAME".
     */
    public static enum SortableField {
        start,
        end,
        jobName,
        jobKey,
        duration,
        status,
        nextAction,
        results,
        description
    }

	public void setUUID(String uid) {
		id = uid;
	}

	public String getUUID() {
		return id;
	}
	
	public long getMaxSeqNo() {
		return maxSeqNo;
	}

	public void setMaxSeqNo(long maxSeqNo) {
		this.maxSeqNo = maxSeqNo;
	}	
	
	public long getResultCount() {
		return resultCount;
	}

	public void setResultCount(long size) {
		this.resultCount = size;
	}
	
	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setJobEarlierThan(Date time) {
		this.jobEarlierTime = time;
	}

	public Date getJobEarlierThan() {
		return this.jobEarlierTime;
	}
	
	public void setJobLaterThan(Date time) {
		this.jobLaterTime = time;
	}

	public Date getJobLaterThan() {
		return this.jobLaterTime;
	}

	public Date getJobEndEarlierThan() {
		return jobEndEarlierTime;
	}

	public void setJobEndEarlierThan(Date jobEndEarlierTime) {
		this.jobEndEarlierTime = jobEndEarlierTime;
	}

	public Date getJobEndLaterThan() {
		return jobEndLaterTime;
	}

	public void setJobEndLaterThan(Date jobEndLaterTime) {
		this.jobEndLaterTime = jobEndLaterTime;
	}

	public Long getExpireLaterThan() {
		return expireLaterThan;
	}

	public void setExpireLaterThan(Long expireLaterThan) {
		this.expireLaterThan = expireLaterThan;
	}

	public Long getExpireEarlierThan() {
		return expireEarlierThan;
	}

	public void setExpireEarlierThan(Long expireEarlierThan) {
		this.expireEarlierThan = expireEarlierThan;
	}

	public Long getExpirationTimeLaterThan() {
		return expirationTimeLaterThan;
	}

	public void setExpirationTimeLaterThan(Long expirationTimeLaterThan) {
		this.expirationTimeLaterThan = expirationTimeLaterThan;
	}

	public Long getExpirationTimeEarlierThan() {
		return expirationTimeEarlierThan;
	}

	public void setExpirationTimeEarlierThan(Long expirationTimeEarlierThan) {
		this.expirationTimeEarlierThan = expirationTimeEarlierThan;
	}

	public void setChunkSize(int size) {
		this.chunkSize = size;
	}

	public int getChunkSize() {
		return chunkSize;
	}

	public List<String> getTypes() {
		return types;
	}

	/**
	 * Stores the caller's list object, not a copy, so later changes the caller makes to that list
	 * show up in this criteria.
	 */
	public void setTypes(List<String> types) {
		this.types = types;
	}

	public List<String> getExcludeTypes() {
		return exclTypes;
	}

	public void setExcludeTypes(List<String> exclTypes) {
		this.exclTypes = exclTypes;
	}
	
	public List<String> getSubTypes() {
		return subTypes;
	}

	public void setSubTypes(List<String> subTypes) {
		this.subTypes = subTypes;
	}

	public List<String> getExcludeSubTypes() {
		return exclSubTypes;
	}

	public void setExcludeSubTypes(List<String> exclSubTypes) {
		this.exclSubTypes = exclSubTypes;
	}

	public List<String> getSubPolicyTypes() {
		return subPolicyTypes;
	}

	public void setSubPolicyTypes(List<String> subPolicyTypes) {
		this.subPolicyTypes = subPolicyTypes;
	}
	
	public List<String> getJobNames() {
		return nameList;
	}
	
	public void setJobNames(List<String> jobNames) {
		nameList = jobNames;
	}
	
	public List<String> getExcludeJobNames() {
	    return excludeNameList;
	}
	
	public void setExcludeJobNames(List<String> excludeJobNames) {
	    excludeNameList = excludeJobNames;
	}
	
	public List<Long> getJobSessions() {
		return jList;
	}

	public void setJobSessions(List<Long> collection) {
		jList = collection;
	}
	
	public List<Long> getPolicies() {
		return pList;
	}

	public void setPolicies(List<Long> policies) {
		pList = policies;
	}
	
	public List<Long> getExcludePolicies() {
		return epList;
	}

	public void setExcludePolicies(List<Long> exPolicies) {
		epList = exPolicies;
	}
	
	public List<String> getJobs() {
		return bList;
	}

	public void setJobs(List<String> jobs) {
		bList = jobs;
	}
	
	public List<String> getExcludeJobs() {
		return ebList;
	}

	public void setExcludeJobs(List<String> exJobs) {
		ebList = exJobs;
	}
	
	public List<Long> getTasks() {
		return tList;
	}

	public void setTasks(List<Long> tasks) {
		tList = tasks;
	}

	public List<String> getJobStatuses() {
		return sList;
	}

	public void setJobStatuses(List<String> jobStatuses) {
		sList = jobStatuses;
	}
	
	public List<String> getExcludeJobStatuses() {
		return esList;
	}

	public void setExcludeJobStatuses(List<String> jobStatuses) {
		esList = jobStatuses;
	}

    public List<String> getIndexStatuses() {
        return indexList;
    }

    public void setIndexStatuses(List<String> indexStatuses) {
        indexList = indexStatuses;
    }
	
	public List<String> getTrackings() {
        return kList;
    }

    public void setTrackings(List<String> trackings) {
        kList = trackings;
    }

    public List<String> getResources() {
        return rList;
    }

    public void setResources(List<String> resources) {
        rList = resources;
    }

    public List<String> getServiceIds() {
        return sidList;
    }

    public void setServiceIds(List<String> serviceIds) {
        sidList = serviceIds;
    }

    public List<String> getNextActions() {
        return naList;
    }

    public void setNextActions(List<String> nextActions) {
        naList = nextActions;
    }

    // Range filter for job end time
    public List<Long> getEndTimeRangeList() {
        return etrList;
    }

    public void setEndTimeRangeList(List<Long> etrList) {
        this.etrList = etrList;
    }

	public List<SortCriteria> getSortCriteria() {
		return sortCriteriaList;
	}
	
	public void setSortCriteria(List<SortCriteria> criteria) {
		sortCriteriaList = criteria;
	}
	
    /**
     * Declares CloneNotSupportedException because Object.clone() does, although the class
     * implements Cloneable so the call succeeds here. The copy shares every list, the property map
     * and the Date objects with this instance, so addToPropertyList on the copy also changes the
     * original's filters.
     */
    public JobsessionSearchCriteria duplicate() throws CloneNotSupportedException {
        return (JobsessionSearchCriteria) this.clone();
    }
	
	public boolean isTaskOnly() {
		return taskOnly;
	}

	/**
	 * Takes no argument and always sets true; no method in this class sets it back to false.
	 */
	public void setTaskOnly() {
		this.taskOnly = true;
	}

	public boolean isJobOnly() {
		return jobOnly;
	}

	public void setJobOnly() {
		this.jobOnly = true;
	}

	public Integer getPeriod() {
		return period;
	}

	/**
	 * Accepts null, which replaces the default of 24; units stay as they were, so setting a period
	 * does not reset periodUnit.
	 */
	public void setPeriod(Integer period) {
		this.period = period;
	}

	public Integer getSegment() {
		return segment;
	}

	/**
	 * Segment and increment each have their own unit field, and setting a number does not set its
	 * unit, which stays null until setSegmentUnit or setIncrementUnit runs.
	 */
	public void setSegment(Integer segment) {
		this.segment = segment;
	}
	
	public Integer getIncrement() {
		return increment;
	}

	public void setIncrement(Integer increment) {
		this.increment = increment;
	}

	public Integer getTrendDays() {
		return trendDays;
	}

	public void setTrendDays(Integer trendDays) {
		this.trendDays = trendDays;
	}

	public String getPeriodUnit() {
		return periodUnit;
	}

	public void setPeriodUnit(String periodUnit) {
		this.periodUnit = periodUnit;
	}

	public String getSegmentUnit() {
		return segmentUnit;
	}

	public void setSegmentUnit(String segmentUnit) {
		this.segmentUnit = segmentUnit;
	}

	public String getIncrementUnit() {
		return incrementUnit;
	}

	public void setIncrementUnit(String incrementUnit) {
		this.incrementUnit = incrementUnit;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String getRangeUnit() {
		return rangeUnit;
	}

	public void setRangeUnit(String rangeUnit) {
		this.rangeUnit = rangeUnit;
	}
	
	public Integer getStatsDays() {
		return statsDays;
	}

	public void setStatsDays(Integer statsDays) {
		this.statsDays = statsDays;
	}
		
    public boolean isExclUncompleted() {
        return exclUncompleted;
    }
    
    public void setExclUncompleted(boolean exclUncompleted) {
        this.exclUncompleted = exclUncompleted;
    }

    public boolean isExclUnstarted() {
        return exclUnstarted;
    }
    
    public void setExclUnstarted(boolean exclUnstarted) {
        this.exclUnstarted = exclUnstarted;
    }

    public boolean hasNotBeenExpiredByUser() {
    	return notExpiredByUser;
    }

    public void setHasNotBeenExpiredByUser(boolean notExpiredByUser) {
    	this.notExpiredByUser = notExpiredByUser;
    }

	public boolean isSensitive() {
        return sensitive;
    }

    /**
     * Stores the argument directly in the sensitive flag; isSensitive returns it unchanged.
     */
    public void setSensitive(boolean onlyNoSensitives) {
        this.sensitive = onlyNoSensitives;
    }
    
    public boolean isOnlyExpired() {
        return onlyExpired;
    }
    
    public void setOnlyExpired(boolean onlyExpired) {
        this.onlyExpired = onlyExpired;
    }
    
    public boolean isIncludeExpired() {
        return includeExpired;
    }
    
    public void setIncludeExpired(boolean includeExpired) {
        this.includeExpired = includeExpired;
    }
    
    public boolean isOnlyNoCatalog() {
        return onlyNoCatalog;
    }
    
    public void setOnlyNoCatalog(boolean onlyNoCatalog) {
        this.onlyNoCatalog = onlyNoCatalog;
    }
    
    public boolean isIncludeNoCatalog() {
        return includeNoCatalog;
    }
    
    public void setIncludeNoCatalog(boolean includeNoCatalog) {
        this.includeNoCatalog = includeNoCatalog;
    }
    
    public boolean isOnlyUncondensed() {
        return onlyUncondensed;
    }
    
    public void setOnlyUncondensed(boolean onlyUncondensed) {
        this.onlyUncondensed = onlyUncondensed;
    }
    
    public boolean isOnlyCondensed() {
        return onlyCondensed;
    }
    
    public void setOnlyCondensed(boolean onlyCondensed) {
        this.onlyCondensed = onlyCondensed;
    }
    
    public boolean isOnlyRerunnable() {
        return onlyRerunnable;
    }
    
    public void setOnlyRerunnable(boolean onlyRerunnable) {
        this.onlyRerunnable = onlyRerunnable;
    }
    
    public boolean isOnlyNotRerunnable() {
        return onlyNotRerunnable;
    }
    
    public void setOnlyNotRerunnable(boolean onlyNotRerunnable) {
        this.onlyNotRerunnable = onlyNotRerunnable;
    }
    
    public boolean isIncludeNotRerunnable() {
        return includeNotRerunnable;
    }
    
    public void setIncludeNotRerunnable(boolean includeNotRerunnable) {
        this.includeNotRerunnable = includeNotRerunnable;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public void setExclusion (boolean ex) {
        this.exclusion = ex;
    }
    
    public boolean isExclusion() {
        return exclusion;
    }
    
    /**
     * The last text setter called wins, for example setExactPhrase("a") then
     * setMatchesPattern("b") leaves the phrase null and the pattern "b". Passing null here clears
     * both, since the pattern is cleared either way.
     */
    public void setExactPhrase (String phrase) {
        exactPhrase = phrase;
        // phrase and pattern are mutually exclusive
        pattern = null;
    }
    
    public String getExactPhrase () {
        return exactPhrase;
    }
    
    /**
     * Mirrors setExactPhrase: storing a pattern always discards any exact phrase set before.
     */
    public void setMatchesPattern (String patt) {
        pattern = patt;
        // phrase and pattern are mutually exclusive
        exactPhrase = null;
    }
    
    public String getMatchesPattern () {
        return pattern;
    }
	
	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}
	
	public Map<String, List<String>> getPropertyList() {
	    return propertyList;
	}
	
	/**
	 * Replaces the default HashMap with the caller's map as is; after setPropertyList(null),
	 * addToPropertyList throws NullPointerException, and an immutable map would make it throw
	 * UnsupportedOperationException.
	 */
	public void setPropertyList(Map<String, List<String>> map) {
	    propertyList = map;
	}
	
	/**
	 * Uses Map.put, so a second call with the same property name replaces that name's earlier
	 * values instead of adding to them, for example adding "size" with ["a"] then ["b"] leaves
	 * only ["b"]. The value list is stored without copying.
	 */
	public void addToPropertyList(String propertyName, List<String> values) {
		propertyList.put(propertyName, values);
	}

}
