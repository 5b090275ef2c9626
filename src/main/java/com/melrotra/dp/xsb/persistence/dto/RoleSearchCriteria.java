package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

/**
 * RoleSearchCriteria holds the criteria for searching roles
 */
public class RoleSearchCriteria implements Cloneable
{
	private static final int DEFAULT_CHUNK_SIZE = 0;

    /**
     * Enum SortableField
     */
    public static enum SortableField
    {
    	/**
    	 * Name is the only field roles can be sorted by.
    	 */
    	name,
    };

    
	@Min (1)
    private int chunkSize = DEFAULT_CHUNK_SIZE;

	/**
	 * Both start at -1 and stay there until a setter is called.
	 */
	private long maxSeqNo = -1;
	private long resultCount = -1;
	private int requestCount = 0;
	private int startIndex = 0;
	private int logLevel = 1;
	/**
	 * Every list starts as the shared immutable empty list, and adding to it throws. Replace the
	 * list through its setter instead.
	 */
	private List<Long> roleIdList = Collections.emptyList();
    private List<String> roleNameList = Collections.emptyList();
    private List<String> excludeRoleNameList = Collections.emptyList();
    private List<String> permissionList = Collections.emptyList();
    private List<SortCriteria> sortCriteriaList = Collections.emptyList();
    /**
     * Both start false: case-insensitive matching, and an inclusion search rather than an
     * exclusion search.
     */
    private boolean sensitive = false;
    private boolean exclusion = false;
    /**
     * exactPhrase and pattern exclude each other. Each setter clears the other, so at most one is
     * non-null.
     */
    private String exactPhrase;
    private String pattern;
    private String id;
    
	/**
	  * setUUID
	  */	
	public void setUUID(String id)
    {	
	  this.id = id;
    }
	
	/**
	  * getUUID
	  */	
	public String getUUID()
    {	
	  return id;
    }
	
	/**
	 * getMaxSeqNo
	 *
	 * @return maxSeqNo
	 */
	public long getMaxSeqNo() {
	    return maxSeqNo;
	}

	/**
	 * setMaxSeqNo
	 *
	 * @param maxSeqNo
	 */
	public void setMaxSeqNo(long maxSeqNo) {
	    this.maxSeqNo = maxSeqNo;
	}

	/**
	 * getResultCount
	 *
	 * @return resultCount
	 */
	public long getResultCount() {
	    return resultCount;
	}

	/**
	 * setResultCount
	 *
	 * @param resultCount
	 */
	public void setResultCount(long resultCount) {
	    this.resultCount = resultCount;
	}
	
	/**
	 * getRequestCount
	 *
	 * @return requestCount
	 */
	public int getRequestCount()
	{
		return requestCount;
	}

	/**
	 * setRequestCount
	 *
	 * @param requestCount
	 */
	public void setRequestCount(int requestCount)
	{
		this.requestCount = requestCount;
	}

	/**
	 * getStartIndex
	 *
	 * @return startIndex
	 */
	public int getStartIndex()
	{
		return startIndex;
	}

	/**
	 * setStartIndex
	 *
	 * @param startIndex
	 */
	public void setStartIndex(int startIndex)
	{
		this.startIndex = startIndex;
	}
	
	/**
	 * getLogLevel
	 *
	 * @return logLevel
	 */
	public int getLogLevel() {
	    return logLevel;
	}

	/**
	 * setLogLevel
	 *
	 * @param logLevel
	 */
	public void setLogLevel(int logLevel) {
	    this.logLevel = logLevel;
	}
	
	/**
	 * getRoleIdList
	 *
	 * @return roleIdList
	 */
	public List<Long> getRoleIdList() {
	    return roleIdList;
	}

	/**
	 * setRoleIdList
	 *
	 * @param roleIdList
	 */
	public void setRoleIdList(List<Long> roleIdList) {
	    this.roleIdList = roleIdList;
	}
	
	/**
	 * getRoleNameList
	 *
	 * @return roleNameList
	 */
	public List<String> getRoleNameList()
	{
		return roleNameList;
	}

	/**
	 * setRoleNameList
	 *
	 * @param roleNameList
	 */
	public void setRoleNameList(List<String> roleNameList)
	{
		this.roleNameList = roleNameList;
	}

	/**
	 * getExcludeRoleNameList
	 *
	 * @return excludeRoleNameList
	 */
	public List<String> getExcludeRoleNameList()
	{
		return excludeRoleNameList;
	}

	/**
	 * setExcludeRoleNameList
	 *
	 * @param excludeRoleNameList
	 */
	public void setExcludeRoleNameList(List<String> excludeRoleNameList)
	{
		this.excludeRoleNameList = excludeRoleNameList;
	}
	/**
	 * getPermissionList
	 *
	 * @return permissionList
	 */
	public List<String> getPermissionList()
	{
		return permissionList;
	}

	/**
	 * setPermissionList
	 *
	 * @param permissionList
	 */
	public void setPermissionList(List<String> permissionList)
	{
		this.permissionList = permissionList;
	}	
	
	/**
	 * Sets the chunk size.
	 * 
	 * @param size
	 */
	public void setChunkSize(int size)
	{
		this.chunkSize = size;
	}

	/**
	 * Returns the chunk size.
	 * 
	 * @defaultValue 0
	 * @return
	 */
	public int getChunkSize()
	{
		return this.chunkSize;
	}
	
	/**
	 * Sets the sortCriteria
	 * 
	 * @param sortCriteria
	 */
	public void setSortCriteria(List<SortCriteria> sortCriteria)
	{
		this.sortCriteriaList = sortCriteria;
	}

	/**
	 * Returns the sortCriteria
	 * 
	 * @defaultValue empty list
	 * @return
	 */
	public List<SortCriteria> getSortCriteria()
	{
		return this.sortCriteriaList;
	}

	/**
	 * Gets a RoleSearchCriteria object duplicated from this one.
	 * 
	 * @return A RoleSearchCriteria object
	 * @throws CloneNotSupportedException
	 */
	public RoleSearchCriteria duplicate() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares its lists with the original.
		// Changing a list's contents through one object changes it for both. The declared
		// exception is never thrown, because the class implements Cloneable.
		return (RoleSearchCriteria) this.clone();
	}
	/**
	 * Whether text searches should be case sensitive.
	 * @param cs
	 */
	public void setCaseSensitive(boolean cs) {
		this.sensitive = cs;
	}

	/**
	 * Indicate if the matches should be case sensitive or not.
	 * @return if case sensitive matches should be indicated
	 */
	public boolean isCaseSensitive() {
		return this.sensitive;
	}
	
	/**
	 * Shall the search be an exclusion search.<br>
	 * A role should only appear in the result if it does not match the criteria.
	 * @param ex if search is an exclusion one
	 */
	public void setExclusion(boolean ex) {
		this.exclusion = ex;
	}
	
	/**
	 * Whether an exclusion search
	 * @return if search is exlusion based
	 */
	public boolean isExclusion() {
		return this.exclusion;
	}
	
	/**
	 * Perform a full match, matches must contain exactly as was supplied and no more
	 * @param phrase
	 */
	public void setExactPhrase(String phrase) {
	    this.exactPhrase = phrase;
	    // Clears any pattern so that both match modes never apply at once.
	    this.pattern = null;
	}
	
	/**
	 * Get the phrase to use for a full match
	 * @return
	 */
	public String getExactPhrase() {
	    return this.exactPhrase;
	}
	
	/**
	 * Perform a match with the supplied criteria.
	 * @param pattern The pattern to use when performing the match
	 */
	public void setMatchesPattern(String pattern) {
	    this.pattern = pattern;
	    // Clears any exact phrase, mirroring setExactPhrase.
	    this.exactPhrase = null;
	}
	
	/**
	 * Get the pattern to use where performing a match by pattern
	 * @return
	 */
	public String getMatchesPattern() {
	    return this.pattern;
	}
	
}
