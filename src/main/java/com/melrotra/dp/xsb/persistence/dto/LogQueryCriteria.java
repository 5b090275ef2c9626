/*
 * Carries the filters, paging values and text-match options for a log query as a mutable bean,
 * with derived flags hidden from Jackson. List filters default to empty rather than null, and
 * scalars default to the public constants, so a fresh instance can be read without null checks on
 * those fields. Paging flags compare values against their defaults, and the free-text setters keep
 * a phrase and a pattern mutually exclusive. duplicate() gives a shallow copy for building
 * variants of a query.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Min;

public class LogQueryCriteria implements Cloneable {

  /**
   * chunkSize and requestCount both start from DEFAULT_CHUNK_SIZE but are separate fields; setting
   * one leaves the other unchanged.
   */
  public static final int DEFAULT_CHUNK_SIZE = 50;
  public static final int DEFAULT_PAGE_START_INDEX = 0;
  public static final int DEFAULT_LOG_LEVEL = 1;
  public static final int DEFAULT_DEBUG_LEVEL = 0;

  /**
   * Declares a single constant, logTime, which nothing in this class refers to.
   */
  public enum SortableField {
    logTime;
  }

  /**
   * Accessors expose these as logLaterThan and logEarlierThan rather than the field names; both
   * stay null until set.
   */
  private Date logLaterTime;
  private Date logEarlierTime;

  private String messageLangType = null;
  @Min(1)
  private int chunkSize = DEFAULT_CHUNK_SIZE;
  /**
   * Each list starts as the shared immutable empty list, so adding to it directly throws
   * UnsupportedOperationException. The setters store the given reference as is, null included.
   */
  private List<XSBMessageType> typeList = Collections.emptyList();
  private List<String> nameList = Collections.emptyList();
  private List<String> messageIdList = Collections.emptyList();
  private List<String> moduleList = Collections.emptyList();
  private List<Long> jobList = Collections.emptyList();

  private JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;
  private JobTaskDTO.JobTaskKey jobTask = null;

  private int requestCount = DEFAULT_CHUNK_SIZE;
  private int startIndex = DEFAULT_PAGE_START_INDEX;
  private int logLevel = DEFAULT_LOG_LEVEL;
  /**
   * Boxed, unlike logLevel, so setDebugLevel can store null; unboxing what getDebugLevel then
   * returns would throw NullPointerException.
   */
  private Integer debugLevel = DEFAULT_DEBUG_LEVEL;

  private List<XSBCategory> categoryList = Collections.emptyList();
  private List<String> threadList = Collections.emptyList();
  private List<String> policyList = Collections.emptyList();
  private List<String> classList = Collections.emptyList();
  private List<String> resourceIdList = Collections.emptyList();

  private List<String> opList = Collections.emptyList();
  private List<String> userList = Collections.emptyList();
  private List<String> excludeUserList = Collections.emptyList();
  private List<String> groupList = Collections.emptyList();
  private List<Long> userIdList = Collections.emptyList();
  private List<String> descList = Collections.emptyList();
  private List<String> excludeDescList = Collections.emptyList();

  private DTOType collection = null;

  private boolean jobLog = true;
  private boolean accessLog = true;

  private boolean sensitive = false;
  private boolean exclusion = false;
  private String exactPhrase;
  private String pattern;

  private boolean exclusionDesc = false;
  private String exactPhraseDesc;
  private String patternDesc;

  private List<SortCriteria> sortCriteriaList = Collections.emptyList();

  public Date getLogLaterThan() {
    return logLaterTime;
  }

  public void setLogLaterThan(Date logLaterTime) {
    this.logLaterTime = logLaterTime;
  }

  public Date getLogEarlierThan() {
    return logEarlierTime;
  }

  public void setLogEarlierThan(Date logEarlierTime) {
    this.logEarlierTime = logEarlierTime;
  }

  public String getMessageLangType() {
    return messageLangType;
  }

  public void setMessageLangType(String messageLangType) {
    this.messageLangType = messageLangType;
  }

  public int getChunkSize() {
    return chunkSize;
  }

  public void setChunkSize(int chunkSize) {
    this.chunkSize = chunkSize;
  }

  public List<XSBMessageType> getTypes() {
    return typeList;
  }

  public void setTypes(List<XSBMessageType> types) {
    this.typeList = types;
  }

  public List<String> getNames() {
    return nameList;
  }

  public void setNames(List<String> names) {
    this.nameList = names;
  }

  public List<String> getMessageIds() {
    return messageIdList;
  }

  public void setMessageIds(List<String> messageIds) {
    this.messageIdList = messageIds;
  }

  public List<String> getModules() {
    return moduleList;
  }

  public void setModules(List<String> modules) {
    this.moduleList = modules;
  }

  public List<Long> getJobs() {
    return jobList;
  }

  public void setJobs(List<Long> jobs) {
    this.jobList = jobs;
  }

  public JobsessionTaskDTO.JobsessionTaskKey getJobsessionTask() {
    return jobsessionTask;
  }

  public void setJobsessoinTask(JobsessionTaskDTO.JobsessionTaskKey jobsessionTask) {
    this.jobsessionTask = jobsessionTask;
  }

  public JobTaskDTO.JobTaskKey getJobTask() {
    return jobTask;
  }

  public void setJobTask(JobTaskDTO.JobTaskKey jobTask) {
    this.jobTask = jobTask;
  }

  public int getRequestCount() {
    return requestCount;
  }

  public void setRequestCount(int requestCount) {
    this.requestCount = requestCount;
  }

  /**
   * True whenever requestCount differs from 50. An explicit setRequestCount(50) therefore reads as
   * not set, exactly like never calling it, while setRequestCount(20) reads as set.
   */
  @JsonIgnore
  public boolean isRequestCountSet() {
    return requestCount != DEFAULT_CHUNK_SIZE;
  }

  @JsonIgnore
  public boolean isRequestCountNotSet() {
    return !isRequestCountSet();
  }

  public int getStartIndex() {
    return startIndex;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  /**
   * Same comparison against the default: setStartIndex(0) reads as not set, while any other value,
   * negatives included, reads as set.
   */
  @JsonIgnore
  public boolean isStartIndexSet() {
    return startIndex != DEFAULT_PAGE_START_INDEX;
  }

  @JsonIgnore
  public boolean isStartIndexNotSet() {
    return !isStartIndexSet();
  }

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  public Integer getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(Integer debugLevel) {
    this.debugLevel = debugLevel;
  }

  public List<SortCriteria> getSortCriteria() {
    return sortCriteriaList;
  }

  public void setSortCriteria(List<SortCriteria> sortCriteriaList) {
    this.sortCriteriaList = sortCriteriaList;
  }

  /**
   * Object.clone copies fields shallowly, so the copy shares the same List, Date and key objects.
   * Mutating a shared list affects both instances, but reassigning a field through a setter does
   * not. Since the class implements Cloneable, Object.clone does not raise the declared exception.
   */
  public LogQueryCriteria duplicate() throws CloneNotSupportedException {
    return (LogQueryCriteria) clone();
  }

  public List<XSBCategory> getCategories() {
    return categoryList;
  }

  public void setCategories(List<XSBCategory> categories) {
    this.categoryList = categories;
  }

  public List<String> getThreads() {
    return threadList;
  }

  public void setThreads(List<String> threads) {
    this.threadList = threads;
  }

  public List<String> getPolicies() {
    return policyList;
  }

  public void setPolicies(List<String> policies) {
    this.policyList = policies;
  }

  public List<String> getResources() {
    return resourceIdList;
  }

  public void setResources(List<String> resources) {
    this.resourceIdList = resources;
  }

  public DTOType getCollection() {
    return collection;
  }

  public void setCollection(DTOType collection) {
    this.collection = collection;
  }

  public List<String> getLogClasses() {
    return classList;
  }

  public void setLogClasses(List<String> classes) {
    this.classList = classes;
  }

  public boolean isJobLog() {
    return jobLog;
  }

  public void setJobLog(boolean jobLog) {
    this.jobLog = jobLog;
  }

  public List<String> getOpList() {
    return opList;
  }

  public void setOpList(List<String> opList) {
    this.opList = opList;
  }

  public List<String> getUserList() {
    return userList;
  }

  public void setUserList(List<String> userList) {
    this.userList = userList;
  }

  public List<String> getExcludeUserList() {
    return excludeUserList;
  }

  public void setExcludeUserList(List<String> userList) {
    this.excludeUserList = userList;
  }

  public List<String> getGroupList() {
    return groupList;
  }

  public void setGroupList(List<String> groupList) {
    this.groupList = groupList;
  }

  public List<Long> getUserIdList() {
    return userIdList;
  }

  public void setUserIdList(List<Long> userIdList) {
    this.userIdList = userIdList;
  }

  public List<String> getDescList() {
    return descList;
  }

  public void setDescList(List<String> descList) {
    this.descList = descList;
  }

  public List<String> getExcludeDescList() {
    return excludeDescList;
  }

  public void setExcludeDescList(List<String> excludeDescList) {
    this.excludeDescList = excludeDescList;
  }

  public boolean isAccessLog() {
    return accessLog;
  }

  public void setAccessLog(boolean accessLog) {
    this.accessLog = accessLog;
  }

  public void setCaseSensitive(boolean cs) {
    sensitive = cs;
  }

  public boolean isCaseSensitive() {
    return sensitive;
  }

  public void setExclusion(boolean ex) {
    exclusion = ex;
  }

  public boolean isExclusion() {
    return exclusion;
  }

  public void setExclusionDesc(boolean ex) {
    exclusionDesc = ex;
  }

  public boolean isExclusionDesc() {
    return exclusionDesc;
  }

  /**
   * Clearing the pattern makes the last call of setExactPhrase or setMatchesPattern win. After
   * setMatchesPattern(p) then setExactPhrase(s), getMatchesPattern() is null and getExactPhrase()
   * is s; passing null here clears both.
   */
  public void setExactPhrase(String phrase) {
    this.exactPhrase = phrase;
    this.pattern = null;
  }

  /**
   * Same rule for the description pair; the message-text phrase and pattern are left untouched.
   */
  public void setExactPhraseDesc(String phraseDesc) {
    this.exactPhraseDesc = phraseDesc;
    this.patternDesc = null;
  }

  public String getExactPhrase() {
    return exactPhrase;
  }

  public String getExactPhraseDesc() {
    return exactPhraseDesc;
  }

  /**
   * Mirror of setExactPhrase: stores the pattern and nulls exactPhrase.
   */
  public void setMatchesPattern(String pattern) {
    this.pattern = pattern;
    this.exactPhrase = null;
  }

  public void setMatchesPatternDesc(String patternDesc) {
    this.patternDesc = patternDesc;
    this.exactPhraseDesc = null;
  }

  /**
   * Returns null when no pattern was set or when a later setExactPhrase cleared it.
   */
  public String getMatchesPattern() {
    return pattern;
  }

  public String getMatchesPatternDesc() {
    return patternDesc;
  }
}
