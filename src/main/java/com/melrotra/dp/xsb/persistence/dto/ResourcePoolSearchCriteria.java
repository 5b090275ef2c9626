/*
 * Carries the parameters of a resource pool search: paging values, pool id and name filters, type
 * filters, exclusions, sort order, case and exclusion flags, and a text match that is either an
 * exact phrase or a pattern. Every list starts as an immutable empty list and is changed only by
 * replacing it through its setter. duplicate makes a shallow clone, so the original and the copy
 * share their lists.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

public class ResourcePoolSearchCriteria implements Cloneable {
    /**
     * The constant names are lower case, so valueOf lookups must use the same case, for example
     * name.
     */
    public enum SortableField {
        entityId, name, type;
    }
    
    private static final int DEFAULT_CHUNK_SIZE=0;
    /**
     * Bean Validation rejects a chunk size below 1 when this object is validated; the setter
     * itself does no check.
     */
    @Min(1)
    private int chunkSize = DEFAULT_CHUNK_SIZE;
    private long maxSeqNo = -1;
    private long resultCount = -1;
    private int requestCount = 0;
    private int startIndex = 0;
    private int logLevel = 1;
    private Long resourcePoolId = 0L;
    /**
     * Collections.emptyList is immutable, so adding to this or any other default list throws
     * UnsupportedOperationException; pass a new list to the setter instead.
     */
    private List<Long> resourcePoolIdList = Collections.emptyList();
    private List<String> resourcePoolList= Collections.emptyList();   
    
    private List<String> excludeResourcePoolList= Collections.emptyList();
    
    private List<String> resourcePoolTypeList= Collections.emptyList();
    
    private List<SortCriteria> sortCriteriaList = Collections.emptyList();
    private boolean sensitive = false;
    private boolean exclusion = false;
    private String exactPhrase;
    private String pattern;
    
    private String id;
    
    public void setUUID(String id) { this.id = id; }
    public String getUUID() { return this.id; }
    
    public long getMaxSeqNo() { return this.maxSeqNo; }
    public void setMaxSeqNo(long maxSeqNo) { this.maxSeqNo = maxSeqNo; }
    public long getResultCount() { return this.resultCount; }
    public void setResultCount(long resultCount) { this.resultCount = resultCount; }
    public int getRequestCount() { return this.requestCount; }
    public void setRequestCount(int requestCount) { this.requestCount = requestCount; }
    public int getStartIndex() { return this.startIndex; }
    public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
    public int getLogLevel() { return this.logLevel; }
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    public Long getResourcePoolId() { return resourcePoolId; }
    public void setResourcePoolId(Long resourcePoolId) { this.resourcePoolId = resourcePoolId; }
    public List<Long> getResourcePoolIdList() { return resourcePoolIdList; }
    public void setResourcePoolIdList(List<Long> resourcePoolIdList) { this.resourcePoolIdList = resourcePoolIdList; }
    public List<String> getResourcePoolList() { return resourcePoolList; }
    public void setResourcePoolList(List<String> resourcePoolList) { this.resourcePoolList = resourcePoolList; }
    
    public List<String> getExcludeResourcePoolList() { return excludeResourcePoolList; }
    public void setExcludeResourcePoolList(List<String> excludeResourcePoolList) { this.excludeResourcePoolList = excludeResourcePoolList; }
    
    public List<String> getResourcePoolTypeList() { return resourcePoolTypeList; }
    public void setResourcePoolTypeList(List<String> resourcePoolTypeList) { this.resourcePoolTypeList = resourcePoolTypeList; }
    
    public void setChunkSize(int size) { chunkSize = size; }
    public int getChunkSize() { return chunkSize; }
    
    public void setSortCriteria(List<SortCriteria> sortCriteria) { sortCriteriaList = sortCriteria; }
    public List<SortCriteria> getSortCriteria() { return sortCriteriaList; }
    
    /**
     * Object.clone copies each field value, so primitives are independent but the filter lists and
     * the sort criteria list are shared with this object. The class implements Cloneable, so the
     * call succeeds here.
     */
    public ResourcePoolSearchCriteria duplicate() throws CloneNotSupportedException {
        return (ResourcePoolSearchCriteria)this.clone();
    }

    public void setCaseSensitive(boolean cs)    { sensitive = cs; }
    public boolean isCaseSensitive()            { return sensitive; }
    
    public void setExclusion(boolean ex)        { exclusion = ex; }
    public boolean isExclusion()                { return exclusion; }
    
    /**
     * The exact phrase and the pattern exclude each other: calling setExactPhrase(db) after
     * setMatchesPattern(db*) leaves the pattern null, and the reverse order leaves the phrase
     * null.
     */
    public void setExactPhrase(String phrase)   { exactPhrase = phrase; pattern = null; }
    public String getExactPhrase()              { return exactPhrase; }
    
    public void setMatchesPattern(String pattern)   { this.pattern = pattern; exactPhrase = null; }
    public String getMatchesPattern()               { return pattern; }
}
