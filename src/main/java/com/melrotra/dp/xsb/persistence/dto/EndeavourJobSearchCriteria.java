package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Min;

/**
 * Search and paging parameters for jobs. duplicate() gives a shallow copy.
 */
public class EndeavourJobSearchCriteria implements Cloneable {

  private static final int DEFAULT_CHUNK_SIZE = 0;

  public enum SortableField {
    entityId,
    type,
    subType,
    status,
    lastSessionStatus,
    lastSessionDuration,
    serviceId,
    displayName,
    name,
    jobKey,
    policyName,
    lastRun,
    nextRun
  }

  @Min(value=1)
  private int chunkSize = DEFAULT_CHUNK_SIZE;
  /**
   * resultCount is -1 until a total is set. requestCount counts chunks from 0. startIndex is a
   * 1-based ordinal, so the first result is 1.
   */
  private long resultCount = -1;
  private int requestCount = 0;
  private int startIndex = 1;
  
  
  private Date lastRunLaterTime;
  private Date lastRunEarlierTime;

  private Date nextRunLaterTime;
  private Date nextRunEarlierTime;

  /**
   * A null bound means no limit on job id in that direction.
   */
  private Long jobIdGreaterThan = null;
  private Long jobIdLessThan = null;

  /**
   * Each list starts as the shared immutable empty list. Adding to a list returned by a getter
   * before a setter has been called throws UnsupportedOperationException, so supply new lists
   * through the setters.
   */
  private List<Long> idList = Collections.emptyList();
  private List<String> nameList = Collections.emptyList();
  private List<String> excludeNameList = Collections.emptyList();
  private List<String> pidList = Collections.emptyList();
  private List<String> pnameList = Collections.emptyList();
  private List<String> typeList = Collections.emptyList();
  private List<String> subTypeList = Collections.emptyList();
  private List<String> sidList = Collections.emptyList();
  private List<String> statusList = Collections.emptyList();
  private List<String> lastSessionStatusList = Collections.emptyList();

  private boolean sensitive = false;
  /**
   * Inclusion matching is the default.
   */
  private boolean exclusion = false;	// by default look for included strings

  private String exactPhrase;
  private String pattern;

  private boolean excludeMarkForDeletion = false;

  private String id;
  
  private List<SortCriteria> sortCriteriaList = Collections.emptyList();


  /**
   * Apply a pre-assigned UUID to this request.
   * 
   * @param id
   *           The id.
   */
  public void setUUID(String id) {
    this.id = id;
  }  // setUUID

  /**
   * Return the optional UUID associated with this search request.
   * 
   * @return
   *         The id, null if none.
   */
  public String getUUID() {
    return id;
  }  // getUUID


  /**
   * Specify whether or not the search is case-sensitive.
   * 
   * @param cs
   *           True if case-sensitive.
   */
  public void setCaseSensitive(boolean cs) {
    this.sensitive = cs;
  }  // setCaseSensitive
  
  /**
   * Return whether or not this search is case-sensitive.
   * 
   * @return
   *         The check.
   */  
  public boolean isCaseSensitive() {
    return this.sensitive;
  }  // isCaseSensitive
  

  /**
   * Specify whether or not the strings are searched for inclusion or 
   * exclusion.
   * 
   * @param ex
   *           True if searching within exclude strings.
   */
  public void setExclusion(boolean ex) {
    this.exclusion = ex;
  }  // setExclusion
  
  /**
   * Return whether or not this strings are searched for inclusion or 
   * exclusion.
   * 
   * @return
   *         The check.
   */  
  public boolean isExclusion() {
    return this.exclusion;
  }  // isExclusion


  /**
   * Set whether or not to exclude jobs marked for deletion.
   * @param value
   */
  public void setExcludeMarkForDeletion(boolean value) {
    excludeMarkForDeletion = value;
  }

  /**
   * Return whether or not jobs marked for deletion are excluded.
   * 
   * @return
   *         The check.
   */ 
  public boolean isExcludeMarkForDeletion() {
    return excludeMarkForDeletion;
  }  // isExcludeMarkForDeletion
  

  /**
   * Set the exact phrase for the search and clear any search pattern.
   * 
   * @param phrase
   *           The phrase.
   */
  public void setExactPhrase(String phrase) {
    // Phrase and pattern exclude each other; whichever setter runs last wins. Passing null to
    // either clears both.
    this.exactPhrase = phrase;
    this.pattern = null;
  }  // setExactPhrase

  /**
   * Return the exact value for the string field search.
   * 
   * @return
   *        The phrase.
   */
  public String getExactPhrase() {
    return this.exactPhrase;
  }  // getExactPhrase


  /**
   * Set the search pattern and clear any exact phrase.
   * 
   * @param pattern
   *           The pattern string.
   */
  public void setMatchesPattern(String pattern) {
    this.pattern = pattern;
    this.exactPhrase = null;
  }  // setMatchesPattern
  

  /**
   * Return the pattern that will be used in searching for matches.
   * 
   * @return
   *        The pattern string.
   */
  public String getMatchesPattern() {
    return this.pattern;
  }  // getMatchesPattern
    
    
  /**
   * Return the total number of results.  Defaults to -1.
   * 
   * @return
   *         The result count.
   */
  public long getResultCount() {
    return resultCount;
  }  // getResultCount
  
  /**
   * Set the total number of results.
   * 
   * @param count
   *           The result count.
   */
  public void setResultCount(long count) {
    this.resultCount = count;
  }  // setResultCount
  
  
  /**
   * Return the number of the request's result chunk.  Defaults to 0.
   * 
   * @return
   *         The request count.
   */
  public int getRequestCount() {
    return requestCount;
  }  // getRequestCount
  
  /**
   * Set the number of the request's result chunk.
   * 
   * @param count
   *           The request count.
   */
  public void setRequestCount(int count) {
    this.requestCount = count;
  }  // setRequestCount
  
  
  /**
   * Return the ordinal position in the set of all results for the first 
   * entry in the result.
   * 
   * @return
   *         The index of the first entry.
   */
  public int getStartIndex() {
    return startIndex;
  }  // getStartIndex
  
  /**
   * Set the ordinal position in the set of all results for the first entry
   * in the chunk.
   * 
   * @param index
   *           The index of the first entry.
   */
  public void setStartIndex(int index) {
    this.startIndex = index;
  }  // setStartIndex
  
  
  //
  // The next few methods are used to set the date range on the last run
  // time
  //
  
  /**
   * Set the time earlier than the job run time. Used to define search
   * range.
   * @param time
   */
  public void setLastRunEarlierThan(Date time) {
      lastRunEarlierTime = time;
  }

  /**
   * Return the time the job must have run earlier than.
   * @return
   */
  public Date getLastRunEarlierThan() {
      return lastRunEarlierTime;
  }

  /**
   * Set the time later than the job run time. Used to define search
   * range.
   * @param time
   */
  public void setLastRunLaterThan(Date time) {
      lastRunLaterTime = time;
  }

  /**
   * Return the time the job must have run later than.
   * @return
   */
  public Date getLastRunLaterThan() {
      return lastRunLaterTime;
  }

  public Date getNextRunLaterThan() {
    return nextRunLaterTime;
  }

  public void setNextRunLaterThan(Date nextRunLaterTime) {
    this.nextRunLaterTime = nextRunLaterTime;
  }

  public Date getNextRunEarlierThan() {
    return nextRunEarlierTime;
  }

  public void setNextRunEarlierThan(Date nextRunEarlierTime) {
    this.nextRunEarlierTime = nextRunEarlierTime;
  }

  public Long getJobIdGreaterThan() {
    return jobIdGreaterThan;
  }

  public void setJobIdGreaterThan(Long jobIdGreaterThan) {
    this.jobIdGreaterThan = jobIdGreaterThan;
  }

  public Long getJobIdLessThan() {
    return jobIdLessThan;
  }

  public void setJobIdLessThan(Long jobIdLessThan) {
    this.jobIdLessThan = jobIdLessThan;
  }

  public void setChunkSize(int size) {
    this.chunkSize = size;
  }
  
  public int getChunkSize() {
    return this.chunkSize;
  }
  
  public List<Long> getJobIds() {
    return idList;
  }

  /**
   * All list setters keep the caller's list reference, and null is stored as given.
   */
  public void setJobIds(List<Long> ids) {
    this.idList = ids;
  }

  public List<String> getJobNames() {
    return nameList;
  }

  public void setJobNames(List<String> names) {
    this.nameList = names;
  }

  public List<String> getExcludeJobNames() {
    return excludeNameList;
  }

  public void setExcludeJobNames(List<String> names) {
    this.excludeNameList = names;
  }

  public List<String> getPolicyIds() {
    return pidList;
  }

  public void setPolicyIds(List<String> policyIds) {
    this.pidList = policyIds;
  }

  public List<String> getPolicyNames() {
    return pnameList;
  }

  public void setPolicyNames(List<String> policyNames) {
    this.pnameList = policyNames;
  }

  public List<String> getTypes() {
    return typeList;
  }

  public void setTypes(List<String> types) {
    this.typeList = types;
  }

  public List<String> getSubTypes() {
    return subTypeList;
  }

  public void setSubTypes(List<String> subTypes) {
    this.subTypeList = subTypes;
  }

  public List<String> getServiceIds() {
    return sidList;
  }

  public void setServiceIds(List<String> serviceIds) {
    this.sidList = serviceIds;
  }

  public List<String> getStatus() {
    return statusList;
  }

  public void setStatus(List<String> statusList) {
    this.statusList = statusList;
  }

  public List<String> getLastSessionStatus() {
    return lastSessionStatusList;
  }

  public void setLastSessionStatus(List<String> lastSessionStatusList) {
    this.lastSessionStatusList = lastSessionStatusList;
  }
  
  /**
   * Specify the fields that are used to sort the result.
   * 
   * @param sortCriteria
   *          The list of sort fields.
   */
  public void setSortCriteria(List<SortCriteria> sortCriteria) {
    // May be set to null, which is why the getter documents a null result.
    this.sortCriteriaList = sortCriteria;
  } // setSortCriteria

  /**
   * Return the list of sort fields that should be used in sorting the 
   * result list.  May be a NULL or zero length list.
   * 
   * @return
   *         The list of sort fields.
   */
  public List<SortCriteria> getSortCriteria() {
    return sortCriteriaList;
  } // getSortCriteria
  
  
  /**
   * Object.clone copies fields only, so the copy shares its lists and Dates with this object.
   * Mutating a shared Date or list affects both objects; replacing a value through a setter does
   * not. Because the class implements Cloneable, CloneNotSupportedException is not thrown here.
   */
  public EndeavourJobSearchCriteria duplicate() throws CloneNotSupportedException {
      return (EndeavourJobSearchCriteria) this.clone();
  }
}
