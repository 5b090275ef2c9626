/*
 * Holds the parameters of a user search as a mutable bean: filter lists for users, tenants, roles,
 * resource pools, source values and permissions, plus paging values, sort order and a text match.
 * The constructor sets every list to an empty immutable list and the numeric markers to -1 or 0,
 * so a fresh instance holds no null list. Callers fill it through setters. setExactPhrase and
 * setMatchesPattern each clear the other, so at most one text match is held. duplicate copies the
 * object through Object.clone, which makes a shallow copy that shares its lists with the original.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

public class UserSearchCriteria implements Cloneable {

    private static final int DEFAULT_CHUNK_SIZE = 0;

    /**
     * Names the fields a search can be ordered by; each constant's name() is exactly the spelling
     * shown, for example "sourceUserDN".
     */
    public enum SortableField {
        name,
        sourceUser,
        sourceProvider,
        sourceUserDN,
        tenantId;
    }

    /**
     * Bean Validation rejects negative values only when the object is validated; setChunkSize does
     * no check, so a negative size can still be stored.
     */
    @Min(value = 0)
    private int chunkSize;

    /**
     * maxSeqNo and resultCount start at -1 in the constructor, so an unset value is distinct from
     * any real count of zero or more.
     */
    private long            maxSeqNo;
    private long            resultCount;

    private int requestCount;
    private int startIndex;     // starting index in the search results
    private int logLevel;

    /**
     * Boxed so that null is a third state beside true and false; the constructor starts it at
     * null.
     */
    private Boolean tenantAdmin;
    
    private Long            userId;

    private List<Long>      userIdList;

    private List<Long>      tenantIdList;

    private List<String>    roleIdList;

    private List<String>    resourcePoolIdList;

    private List<String>    userList;
    
    private List<String>    aliasUserList;

    private List<String>    excludeUserList;
    
    private List<String>    sourceProviderList;

    private List<String>    sourceUserList;

    private List<String>    sourceUserDNList;

    private List<String>    permissionList;

    private boolean         includeHidden;
    
    private boolean         sensitive;

    private boolean         exclusion;

    private List<SortCriteria> sortCriteriaList;

    private String          exactPhrase;
    private String          pattern;

    private String          id;

    public UserSearchCriteria() {
        this.chunkSize = DEFAULT_CHUNK_SIZE;

        this.maxSeqNo = -1;
        this.resultCount = -1;

        this.requestCount = 0;
        this.startIndex = 0;
        this.logLevel = 1;

        this.tenantAdmin = null; // Default to not care

        // Starts at 0 rather than null, although the getter and setter use the boxed Long and
        // setUserId can store null.
        this.userId = (long) 0;
        // Collections.emptyList returns an immutable list, so calling add() on a default list
        // throws UnsupportedOperationException; callers must assign a new list through the setter
        // instead.
        this.userIdList = Collections.emptyList();
        this.tenantIdList = Collections.emptyList();
        this.roleIdList = Collections.emptyList();
        this.resourcePoolIdList = Collections.emptyList();
        this.userList = Collections.emptyList();
        this.aliasUserList = Collections.emptyList();
        this.excludeUserList = Collections.emptyList();
        this.sourceProviderList = Collections.emptyList();
        this.sourceUserList = Collections.emptyList();
        this.sourceUserDNList = Collections.emptyList();
        this.permissionList = Collections.emptyList();
        this.sortCriteriaList = Collections.emptyList();

        this.includeHidden = false;
        this.sensitive = false;
        this.exclusion = false;
        
        // Both start null, and the two setters below keep at most one of them non-null.
        this.exactPhrase = null;
        this.pattern = null;
    }

    /**
     * The id field is exposed under the UUID name, and no format is checked on the value.
     */
    public void setUUID(String id) {
        this.id = id;
    }

    public String getUUID() {
        return this.id;
    }

    public long getMaxSeqNo() {
        return this.maxSeqNo;
    }

    public void setMaxSeqNo(long maxSeqNo) {
        this.maxSeqNo = maxSeqNo;
    }

    public long getResultCount() {
        return this.resultCount;
    }

    public void setResultCount(long resultCount) {
        this.resultCount = resultCount;
    }

    public int getRequestCount() {
        return this.requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getLogLevel() {
        return this.logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<String> getUserList() {
        return this.userList;
    }

    /**
     * Stores the caller's list by reference without copying, so later changes made by the caller
     * show through the getter; every list setter here behaves the same way.
     */
    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public List<String> getAliasUserList() {
        return this.aliasUserList;
    }

    public void setAliasUserList(List<String> aliasUserList) {
        this.aliasUserList = aliasUserList;
    }

    public List<String> getExcludeUserList() {
        return this.excludeUserList;
    }

    public void setExcludeUserList(List<String> excludeUserList) {
        this.excludeUserList = excludeUserList;
    }


    public List<String> getSourceProviderList() {
        return this.sourceProviderList;
    }

    public void setSourceProviderList(List<String> sourceProviderList) {
        this.sourceProviderList = sourceProviderList;
    }

    public List<String> getSourceUserList() {
        return this.sourceUserList;
    }

    public void setSourceUserList(List<String> sourceUserList) {
        this.sourceUserList = sourceUserList;
    }

    public List<String> getSourceUserDNList() {
        return this.sourceUserDNList;
    }

    public void setSourceUserDNList(List<String> sourceUserDNList) {
        this.sourceUserDNList = sourceUserDNList;
    }

    public List<String> getPermissionList() {
        return this.permissionList;
    }

    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }
    
    public List<Long> getUserIdList() {
        return this.userIdList;
    }

    public void setUserIdList(List<Long> userIdList) {
        this.userIdList = userIdList;
    }

    /**
     * The accessor names differ from the field tenantIdList, so tools that derive property names
     * from getters see the property as tenantIds.
     */
    public List<Long> getTenantIds() {
        return this.tenantIdList;
    }

    public void setTenantIds(List<Long> tenantIdList) {
        this.tenantIdList = tenantIdList;
    }

    public Boolean getTenantAdmin() {
        return this.tenantAdmin;
    }

    public void setTenantAdmin(Boolean tenantAdmin) {
        this.tenantAdmin = tenantAdmin;
    }

   public List<String> getRoleIdList() {
       return this.roleIdList;
    }

    public void setRoleIdList(List<String> roleIdList) {
        this.roleIdList = roleIdList;
    }

    public List<String> getResourcePoolIdList() {
        return this.resourcePoolIdList;
    }

    public void setResourcePoolIdList(List<String> resourcePoolIdList) {
        this.resourcePoolIdList = resourcePoolIdList;
    }

    public void setChunkSize(int size) {
        this.chunkSize = size;
    }

    public int getChunkSize() {
        return this.chunkSize;
    }

    public void setSortCriteria(List<SortCriteria> sortCriteria) {
        this.sortCriteriaList = sortCriteria;
    }

    public List<SortCriteria> getSortCriteria() {
        return this.sortCriteriaList;
    }

    /**
     * Object.clone copies fields one by one, so the copy shares each list instance with this
     * object. Replacing a list through a setter on one side leaves the other side unchanged, but
     * mutating a shared mutable list affects both. The class implements Cloneable, so clone does
     * not throw here, yet the checked exception is still declared.
     */
    public UserSearchCriteria duplicate() throws CloneNotSupportedException {
        return (UserSearchCriteria) this.clone();
    }

    public boolean isIncludeHidden() {
        return this.includeHidden;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }
    
    /**
     * The sensitive field is exposed under the CaseSensitive name.
     */
    public void setCaseSensitive(boolean cs) {
        this.sensitive = cs;
    }
    
    public boolean isCaseSensitive() {
        return this.sensitive;
    }
    
    public void setExclusion(boolean ex) {
        this.exclusion = ex;
    }
    
    public boolean isExclusion() {
        return this.exclusion;
    }
    
    /**
     * Clears any pattern, so only one match mode is held; for example, setMatchesPattern("a*")
     * followed by setExactPhrase("ab") leaves getMatchesPattern() returning null.
     */
    public void setExactPhrase(String phrase) {
        this.exactPhrase = phrase;
        this.pattern = null;
    }
    
    public String getExactPhrase() {
        return this.exactPhrase;
    }
    
    /**
     * Mirrors setExactPhrase by clearing the phrase; passing null here leaves both text matches
     * null.
     */
    public void setMatchesPattern(String pattern) {
        this.pattern = pattern;
        this.exactPhrase = null;
    }
    
    public String getMatchesPattern() {
        return this.pattern;
    }

}
