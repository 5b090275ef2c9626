/*
 * Holds the settings for one event search: text matching, time, priority and id bounds, paging and
 * chunk sizes, value filters and sort order, plus an optional filter object. Most setters store
 * the value as given, with no checks or copies. The one exception is the text settings: exact
 * phrase and match pattern clear each other, so whichever setter runs last wins. Every list field
 * starts as the shared immutable empty list until a setter replaces it. duplicate() goes through
 * Object.clone, so a copy shares every list, Date and filter object with the original.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.XSBCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Min;

public class EventSearchCriteria implements Cloneable
{
	
	/**
	 * One default, 50, seeds both chunkSize and requestCount.
	 */
	private static final int DEFAULT_CHUNK_SIZE = 50;

	
	public static enum SortableField
	{
		eTime,
		priority
	}
	
	/**
	 * Identifies a category together with a list of type names; its equality and hash are derived
	 * solely from the category name and the printed types list.
	 */
	public static class EventSearchObject {
		/**
		 * Both constructors overwrite these defaults, so they only show the field types.
		 */
		private XSBCategory category = XSBCategory.UNKNOWN;
		private List<String> types = Collections.emptyList();
		private List<String> includeList = Collections.emptyList();
		private List<String> excludeList = Collections.emptyList();
				
		/**
		 * Starts with a new empty mutable types list, so the include list built from it is empty
		 * too.
		 */
		public EventSearchObject(XSBCategory category) {
			this.category = category;
			this.types = new ArrayList<String>();
			setIncludeExcludeList( this );
		}
		
		/**
		 * Keeps the caller's list by reference, but the include list is copied now, so later
		 * changes to types do not reach includeList.
		 */
		public EventSearchObject(XSBCategory category, List<String> types) {
			this.category = category;
			this.types = types;
			setIncludeExcludeList( this );
		}
		
		/**
		 * Always called with this. A null types list is treated as empty, so includeList gets a
		 * fresh copy of types and excludeList a fresh empty list; construction never puts anything
		 * into the exclude list.
		 */
		private void setIncludeExcludeList( EventSearchObject searchObj ) {
			if ( searchObj != null ) {
				List<String> tList = searchObj.getTypes();
				if ( tList == null ) {
					tList = new ArrayList<String>();
				}
				List<String> inList = new ArrayList<String>();
				List<String> exList = new ArrayList<String>();

				inList.addAll(tList);
				this.includeList = inList;
				this.excludeList = exList;
			}
		}
		
		public XSBCategory getEventCategory() {
			return category;
		}

		public List<String> getTypes() {
			return types;
		}
		
		public List<String> getIncludeList() {
			return includeList;
		}
		
		public List<String> getExcludeList() {
			return excludeList;
		}

		@Override
		public String toString() {
			// Gives the key used by equals and hashCode, e.g. category UNKNOWN with types
			// ["a","b"] yields "UNKNOWN.[a, b]".
			return category.name() + "." + types.toString();
		}
		
		@Override
		public boolean equals(Object o) {

			if ( o == null ) {
				return false;
			}

			if ( o instanceof EventSearchObject ) {
				// Compares the string forms, so the include and exclude lists play no part in
				// equality.
				return this.toString().equals(o.toString());
			} else {
				return false;
			}			
		}
		
		@Override
		public int hashCode() {
			// Hashes the same string that equals compares, keeping the two consistent for use in
			// sets and maps.
			return toString().hashCode();
		}
	}


	private boolean sensitive;

	private String exactPhrase;
	private String pattern;

	private Date eventLaterTime;
	private Date eventEarlierTime;

	private Date creationEarlierTime;
	private Date creationLaterTime;
	private Long priorityHigherThan;
	private Long priorityLowerThan;
	
	private Long eventIdGreaterThan = null;
	private Long eventIdLessThan = null;
	
	@Min(1)
	private int chunkSize = DEFAULT_CHUNK_SIZE;
	/**
	 * Both counters start at -1 rather than 0.
	 */
	private long maxSeqNo = -1;
	private long resultCount = -1;
	
	private int requestCount = DEFAULT_CHUNK_SIZE;
	private int startIndex = 0;

	private int logLevel = 1;

	/**
	 * Defaults to 0, not null.
	 */
	private  Long eventId = 0L;

	private EventSearchObject filterSearchObject = null;

	
	/**
	 * Until a setter replaces one, each list is the immutable Collections.emptyList(), so calling
	 * add on a list returned by a getter throws UnsupportedOperationException.
	 */
	private List<Long> jobList = Collections.emptyList();
	private List<String> nameList = Collections.emptyList();
	private List<String> categoryList = Collections.emptyList();
	private List<String> typeList = Collections.emptyList();
	private List<String> statusList = Collections.emptyList();
	private List<String> modList = Collections.emptyList();
	private List<String> userList = Collections.emptyList();
	private List<String> serverList = Collections.emptyList();
	private List<String> hostList = Collections.emptyList();
	private List<String> opList = Collections.emptyList();
	private List<String> threadList = Collections.emptyList();
	private List<String> policyList = Collections.emptyList();
	
	private JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;


	private List<SortCriteria> sortCriteriaList = Collections.emptyList();

	private String id;

	/**
	 * The UUID accessors read and write the field named id.
	 */
	public void setUUID( String id ) {
		
		this.id = id;
	}

	public String getUUID() {
		
		return this.id;
	}

	public long getMaxSeqNo() {

		return this.maxSeqNo;
	}
	public void setMaxSeqNo( long maxSeqNo ) {
		
		this.maxSeqNo = maxSeqNo;
	}
	
	public long getResultCount() {

		return this.resultCount;
	}
	public void setResultCount( long rCount ) {
		
		this.resultCount = rCount;
	}
	
	public int getRequestCount() {

		return this.requestCount;
	}
	public void setRequestCount( int rCount ) {
		
		this.requestCount = rCount;
	}

	public int getStartIndex() {

		return this.startIndex;
	}
	public void setStartIndex( int startIndex ) {
		
		this.startIndex = startIndex;
	}

	public int getLogLevel() {

		return this.logLevel;
	}
	public void setLogLevel( int logLevel ) {
		
		this.logLevel = logLevel;
	}

	
	public EventSearchObject getFilterSearchObject() {
		return filterSearchObject;
	}

	public void setFilterSearchObject(EventSearchObject filterSearchObject) {
		this.filterSearchObject = filterSearchObject;
	}

	public void setCaseSensitive( boolean cs )
	{
		this.sensitive = cs;
	}

	public boolean isCaseSensitive( )
	{
		return this.sensitive;
	}

	/** Setting an exact phrase clears any match pattern. */
	public void setExactPhrase( String exactPhrase )
	{
		this.exactPhrase = exactPhrase;
		this.pattern = null;
	}

	public String getExactPhrase()
	{
		return this.exactPhrase;
	}

	/** Setting a match pattern clears any exact phrase. */
	public void setMatchesPattern( String pattern )
	{
		this.pattern = pattern;
		this.exactPhrase = null;
	}

	public String getMatchesPattern()
	{
		return this.pattern;
	}

	/**
	 * Returns 0 for a fresh object unless setEventId has been called, possibly with null.
	 */
	public Long getEventId()
	{
		return this.eventId;
	}

	public void setEventId( Long eventId )
	{
		this.eventId = eventId;
	}

	
	public void setCreationEarlierThan( Date time )
	{
		this.creationEarlierTime = time;
	}

	public Date getCreationEarlierThan()
	{
		return this.creationEarlierTime;
	}

	
	public void setCreationLaterThan( Date time )
	{
		this.creationLaterTime = time;
	}

	public Date getCreationLaterThan()
	{
		return this.creationLaterTime;
	}

	
	
	public void setEventEarlierThan( Date time )
	{
		this.eventEarlierTime = time;
	}

	public Date getEventEarlierThan()
	{
		return this.eventEarlierTime;
	}

	public void setEventLaterThan( Date time )
	{
		this.eventLaterTime = time;
	}

	public Date getEventLaterThan()
	{
		return this.eventLaterTime;
	}

	
	public Long getPriorityHigherThan()
	{
		return priorityHigherThan;
	}

	public void setPriorityHigherThan( Long p )
	{
		this.priorityHigherThan = p;
	}

	
	public Long getPriorityLowerThan()
	{
		return priorityLowerThan;
	}

	public void setPriorityLowerThan( Long p )
	{
		this.priorityLowerThan = p;
	}
	
	
	public Long getEventIdGreaterThan()
	{
		return eventIdGreaterThan;
	}

	public void setEventIdGreaterThan( Long e )
	{
		this.eventIdGreaterThan = e;
	}

	
	public Long getEventIdLessThan()
	{
		return eventIdLessThan;
	}

	public void setEventIdLessThan( Long e )
	{
		this.eventIdLessThan = e;
	}

	
	public void setChunkSize( int byteSize )
	{
		this.chunkSize = byteSize;
	}
	
	public int getChunkSize( )
	{
		return this.chunkSize;
	}
	
	

	public List<Long> getJobs()
	{
		return jobList;
	}

	/**
	 * The list setters keep the caller's list by reference, and null replaces the empty default.
	 */
	public void setJobs(List<Long> jobList)
	{
		this.jobList = jobList;
	}
	
	public List<String> getNames()
	{
		return nameList;
	}

	public void setNames(List<String> nameList)
	{
		this.nameList = nameList;
	}

	public List<String> getCategories()
	{
		return categoryList;
	}

	public void setCategories(List<String> categoryList)
	{
		this.categoryList = categoryList;
	}

	public List<String> getTypes()
	{
		return typeList;
	}

	public void setTypes(List<String> typeList)
	{
		this.typeList = typeList;
	}

	public List<String> getStatus()
	{
		return statusList;
	}

	public void setStatus(List<String> statusList)
	{
		this.statusList = statusList;
	}

	public void setModules(List<String> modList)
	{
		this.modList = modList;
	}

	public List<String> getModules()
	{
		return this.modList;
	}

	public void setUsers(List<String> userList)
	{
		this.userList = userList;
	}

	public List<String> getUsers()
	{
		return this.userList;
	}

	
	public List<String> getServers()
	{
		return this.serverList;
	}

	public void setServers(List<String> sList)
	{
		this.serverList = sList;
	}

	/**
	 * Writes hostList.
	 */
	public void setHosts(List<String> userList)
	{
		this.hostList = userList;
	}

	public List<String> getHosts()
	{
		return this.hostList;
	}
	
	public List<String> getOperations() {
		return opList;
	}

	public void setOperations(List<String> opList) {
		this.opList = opList;
	}

	public List<String> getThreadList() {
		return threadList;
	}

	public void setThreadList(List<String> threadList) {
		this.threadList = threadList;
	}

	public List<String> getPolicyList() {
		return policyList;
	}

	public void setPolicyList(List<String> policyList) {
		this.policyList = policyList;
	}

	
	
	public JobsessionTaskDTO.JobsessionTaskKey getJobesssionTask() {
		return this.jobsessionTask;
	}

	public void setJobsessionTask(JobsessionTaskDTO.JobsessionTaskKey jobsessionTask) {
		this.jobsessionTask = jobsessionTask;
	}

	
	/**
	 * Stored by reference; the default is an immutable empty list, meaning no sort entries.
	 */
	public void setSortCriteria(List<SortCriteria> sortCriteria)
	{
		this.sortCriteriaList = sortCriteria;
	}

	public List<SortCriteria> getSortCriteria( )
	{
		return this.sortCriteriaList;
	}

	
	/**
	 * Object.clone makes a field-by-field shallow copy; because the class implements Cloneable,
	 * CloneNotSupportedException does not occur here, and the copy shares mutable Dates and lists
	 * with the original.
	 */
	public EventSearchCriteria duplicate() throws CloneNotSupportedException {
		return (EventSearchCriteria) clone();
	}
}
