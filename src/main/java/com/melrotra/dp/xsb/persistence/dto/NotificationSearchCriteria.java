package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Min;

/**
 * Criteria for searching the list of notifications.
 */
public class NotificationSearchCriteria implements Cloneable {


    /**
     * Default for both chunkSize and requestCount, so an untouched criteria asks for exactly one
     * page of 100 records.
     */
    private static final int DEFAULT_CHUNK_SIZE = 100;

    /** The default starting page index. */
    public static final int DEFAULT_PAGE_START_INDEX = 0;

    /** Only return notifications later that this notification. */
    private Date notificationLaterTime;

    /** Only return notifications earlier than this notification. */
    private Date notificationEarlierTime;

    /** Only return notifications later that this notification's first time. */
    private Date notificationFirstLaterTime;

    /** Only return notifications earlier than this notification's first time. */
    private Date notificationFirstEarlierTime;

    /** Only return notifications later that this notification's last time. */
    private Date notificationLastLaterTime;

    /** Only return notifications earlier than this notification's last time. */
    private Date notificationLastEarlierTime;

    /** Chunk size for paging. */
    @Min(1)
    private int chunkSize = DEFAULT_CHUNK_SIZE;

    /** Returned total number of matching records. */
    private long resultCount = -1;

    /** Total number of records requested (across chunks). */
    private int requestCount = DEFAULT_CHUNK_SIZE;

    /** Starting record index to return. */
    private int startIndex = DEFAULT_PAGE_START_INDEX;

    /** Log level to return. **/
    private int logLevel = 1;

    /** The message languate type to return. **/
    private String messageLangType = null;

    /** The notification names to match/exclude. */
    private List<String> nameList = Collections.emptyList();

    /** The notification IDs to match/exclude. */
    private List<String> idList = Collections.emptyList();

    /** The notification categories to match/exclude. */
    private List<String> categoryList = Collections.emptyList();

    /** The notification types to match/exclude. */
    private List<String> typeList = Collections.emptyList();

    /** The notification sub-types to match/exclude. */
    private List<String> subTypeList = Collections.emptyList();

    /** The notification sources to match/exclude. */
    private List<String> sourceList = Collections.emptyList();

    /** The notification messages to match/exclude. */
    private List<String> messageList = Collections.emptyList();

    /** The notification statuses to match/exclude. */
    private List<String> statusList = Collections.emptyList();

    /** The notification messages explicitly excluded. */
    private List<String> excludeMessageList = Collections.emptyList();

    /** The jobs filter. */
    private List<String> jobList = Collections.emptyList();

    /** The jobs explicitly excluded. */
    private List<String> excludeJobList = Collections.emptyList();

    /** The storages filter. */
    private List<String> storageList = Collections.emptyList();

    /** The storages explicitly excluded. */
    private List<String> excludeStorageList = Collections.emptyList();

    /** The server filter. */
    private List<String> serverList = Collections.emptyList();

    /** The servers explicitly excluded. */
    private List<String> excludeServerList = Collections.emptyList();

    /** The policy filter. */
    private List<Long> policyList = Collections.emptyList();

    /** The policies explicitly excluded. */
    private List<Long> excludePolicyList = Collections.emptyList();

    /** Non-expired = false, expired = true. */
    private boolean onlyExpired = false;

    /** Specifies if expired records should be included. */
    private boolean includeExpired = false;

    /** Non-acknowledged = false, acknowledged = true. */
    private boolean onlyAcknowledged = false;

    /** Specifies if acknowledged records should be included. */
    private boolean includeAcknowledged = true;

    /** Indicates if string comparisons are case-sensitive. */
    private boolean sensitive = false;

    /** Indicates if the lists are inclusion or exclusion. */
    private boolean exclusion = false;

    /** Matches text. */
    private String exactPhrase;

    /** Matches pattern. */
    private String pattern;

    /** UUID */
    private String id;


    /**
     * @param id The id to set.
     */
    public void setUUID(String id) {
        // Stored in the id field, which is separate from idList; idList holds the notification IDs
        // to match or exclude.
        this.id = id;
    }

    /**
     * @return The id is set for the criteria.
     */
    public String getUUID() {
        return this.id;
    }


    /** Fields that results can be sorted on. */
    public enum SortableField {
        /**
         * Constant names are lowercase, and Enum.valueOf only resolves these exact spellings, so
         * renaming a constant changes which strings map to a field.
         */
        category, dataSource, message, name, notificationTime, status, type
    }

    /** The sort criteria. */
    private List<SortCriteria> sortCriteriaList = Collections.emptyList();

    /**
     * Returns the total number of records matching the criteria independent of page size.
     **/
    public long getResultCount() {
        // Stays at -1 until setResultCount is called, which tells "not yet counted" apart from a
        // real count of zero.
        return resultCount;
    }

    /**
     * Sets the total number of records matching the criteria.
     * @param resultCount The number of matched records.
     **/
    public void setResultCount(long resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * Returns the total number of records requested (across page chunks).
     */
    public int getRequestCount() {
        // Starts equal to the default chunk size, so by default the whole request fits in one
        // chunk.
        return this.requestCount;
    }

    /**
     * Sets the total number of records requested (across page chunks).
     * @param requestCount The number of records requested.
     */
    public void setRequestCount(int requestCount) {
        // Counts records across all chunks, not per chunk. For example, 250 requested with a chunk
        // size of 100 needs pages of 100, 100 and 50.
        this.requestCount = requestCount;
    }

    /**
     * Gets the starting record index to return.
     */
    public int getStartIndex() {
        return this.startIndex;
    }

    /**
     * Sets the starting record index to return.
     * @param startIndex The index of the first record to return.
     */
    public void setStartIndex(int startIndex) {
        // Zero-based, starting at DEFAULT_PAGE_START_INDEX. The value is stored as given, with no
        // range check.
        this.startIndex = startIndex;
    }

    /**
     * Gets the log level to return.
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Defaults to 1. Any int is stored as given.
     */
    public void setLogLevel(int lvl) {
        logLevel = lvl;
    }

    /**
     * Gets the message language type of the log records to return.
     */
    public String getMessageLangType() {
        return messageLangType;
    }

    /**
     * Null is the default and is stored as given.
     */
    public void setMessageLangType(String value) {
        this.messageLangType = value;
    }

    /**
     * Only return notification records earlier than the specified date.
     * @param time The date to check up to.
     */
    public void setNotificationEarlierThan(Date time) {
        // The Date is kept by reference, so a caller that later mutates it also changes this
        // criteria. The same holds for every Date setter here.
        this.notificationEarlierTime = time;
    }

    /**
     * The date/time notifications should be earlier than.
     */
    public Date getNotificationEarlierThan() {
        return this.notificationEarlierTime;
    }

    /**
     * Only return notification records later than the specified date.
     * @param time The date to check.
     */
    public void setNotificationLaterThan(Date time) {
        this.notificationLaterTime = time;
    }

    /**
     * The date/time notifications should be later than.
     */
    public Date getNotificationLaterThan() {
        return this.notificationLaterTime;
    }


    /**
     * The date/time notifications should be later than.
     */
    public Date getNotificationFirstLaterThan() {
        return notificationFirstLaterTime;
    }

    /**
     * Set the notification date time first time filter value.
     * @param notificationFirstLaterTime The date the notification occurs later than.
     */
    public void setNotificationFirstLaterThan(Date notificationFirstLaterTime) {
        this.notificationFirstLaterTime = notificationFirstLaterTime;
    }

    /**
     * The date/time notifications should be earlier than.
     */
    public Date getNotificationFirstEarlierThan() {
        return notificationFirstEarlierTime;
    }

    /**
     * Set the notification date time first time filter value.
     * @param notificationFirstEarlierTime The date the notification occurs earlier than.
     */
    public void setNotificationFirstEarlierThan(Date notificationFirstEarlierTime) {
        this.notificationFirstEarlierTime = notificationFirstEarlierTime;
    }

    /**
     * The date/time notifications should be later than.
     */
    public Date getNotificationLastLaterThan() {
        return notificationLastLaterTime;
    }

    /**
     * Set the notification date time last time filter value.
     * @param notificationLastLaterTime The date the notification occurs later than.
     */
    public void setNotificationLastLaterThan(Date notificationLastLaterTime) {
        this.notificationLastLaterTime = notificationLastLaterTime;
    }

    /**
     * The date/time notifications should be earlier than.
     */
    public Date getNotificationLastEarlierThan() {
        return notificationLastEarlierTime;
    }

    /**
     * Set the notification date time last time filter value.
     * @param notificationLastEarlierTime The date the notification occurs earlier than.
     */
    public void setNotificationLastEarlierThan(Date notificationLastEarlierTime) {
        this.notificationLastEarlierTime = notificationLastEarlierTime;
    }

    /**
     * Sets the chunk or page size of the data returned.
     * The maximum amount of data that will be returned is defined by the {@link #getRequestCount()}.
     * @param size The maximum chunk size.
     */
    public void setChunkSize(int size) {
        // @Min(1) only takes effect when a Bean Validation validator checks this object. This
        // setter itself stores 0 or negative values unchanged.
        this.chunkSize = size;
    }

    /**
     * Gets the number of records to return in each returned page.
     */
    public int getChunkSize() {
        return this.chunkSize;
    }

    /**
     * The list of names the notifications should match/exclude.
     */
    public List<String> getNames() {
        // Returns the field itself. Until a setter runs it is the immutable
        // Collections.emptyList(), so calling add() on it throws UnsupportedOperationException.
        // The same holds for all list getters here.
        return this.nameList;
    }

    /**
     * The list of names the notifications should match/exclude.
     */
    public void setNames(List<String> names) {
        // Keeps the caller's list by reference and accepts null, which replaces the empty default.
        // After a null set, this getter returns null. The same holds for every list setter here.
        this.nameList = names;
    }

    /**
     * The list of notification IDs the matches should match/exclude.
     */
    public List<String> getIdList() {
        return this.idList;
    }

    /**
     * The list of notification IDs the matches should match/exclude.
     */
    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    /**
     * The list of categories the notifications returned must be in.
     */
    public List<String> getCategories() {
        return this.categoryList;
    }

    /**
     * The list of categories the notifications returned must be in.
     */
    public void setCategories(List<String> categories) {
        this.categoryList = categories;
    }

    /**
     * The types of notifications to return.
     */
    public List<String> getTypes() {
        return this.typeList;
    }

    /**
     * The types of notifications to return.
     */
    public void setTypes(List<String> types) {
        this.typeList = types;
    }

    /**
     * The subtypes of notifications to return.
     */
    public List<String> getSubTypes() {
        return this.subTypeList;
    }

    /**
     * The subtypes of notifications to return.
     */
    public void setSubTypes(List<String> subTypes) {
        this.subTypeList = subTypes;
    }

    /**
     * The source of the notification
     */
    public List<String> getSources() {
        return this.sourceList;
    }

    /**
     * The source of the notification
     */
    public void setSources(List<String> sources) {
        this.sourceList = sources;
    }

    /**
     * The statuses of notifications to return.
     */
    public List<String> getStatuses() {
        return this.statusList;
    }

    /**
     * The statuses of notifications to return.
     */
    public void setStatuses(List<String> statuses) {
        this.statusList = statuses;
    }

    /**
     * The messages to filter.
     */
    public List<String> getMessages() {
        return this.messageList;
    }

    /**
     * The messages to filter.
     */
    public void setMessages(List<String> messages) {
        this.messageList = messages;
    }

    /**
     * The messages to explicitly exclude.
     */
    public List<String> getExcludeMessages() {
        return this.excludeMessageList;
    }

    /**
     * The messages to explicitly exclude.
     */
    public void setExcludeMessages(List<String> excludeMessages) {
        this.excludeMessageList = excludeMessages;
    }

    /**
     * The job names to filter.
     */
    public List<String> getJobs() {
        return this.jobList;
    }

    /**
     * The job names to filter.
     */
    public void setJobs(List<String> jobs) {
        this.jobList = jobs;
    }

    /**
     * The job names to explicitly exclude.
     */
    public List<String> getExcludeJobs() {
        return this.excludeJobList;
    }

    /**
     * The job names to explicitly exclude.
     */
    public void setExcludeJobs(List<String> excludeJobs) {
        this.excludeJobList = excludeJobs;
    }

    /**
     * The policy IDs to filter.
     */
    public List<Long> getPolicies() {
        return this.policyList;
    }

    /**
     * The policy IDs to filter.
     */
    public void setPolicies(List<Long> policies) {
        this.policyList = policies;
    }

    /**
     * The policy IDs to explicitly exclude.
     */
    public List<Long> getExcludePolicies() {
        return this.excludePolicyList;
    }

    /**
     * The policy IDs to explicitly exclude.
     */
    public void setExcludePolicies(List<Long> excludePolicies) {
        this.excludePolicyList = excludePolicies;
    }

    /**
     * The storage names to filter.
     */
    public List<String> getStorages() {
        return this.storageList;
    }

    /**
     * The storage names to filter.
     */
    public void setStorages(List<String> storages) {
        this.storageList = storages;
    }

    /**
     * The storage names to explicit exclude.
     */
    public List<String> getExcludeStorages() {
        return this.excludeStorageList;
    }

    /**
     * The storage names to explicit exclude.
     */
    public void setExcludeStorages(List<String> excludeStorages) {
        this.excludeStorageList = excludeStorages;
    }

    /**
     * The server names to filter.
     */
    public List<String> getServers() {
        return this.serverList;
    }

    /**
     * The server names to filter.
     */
    public void setServers(List<String> servers) {
        this.serverList = servers;
    }

    /**
     * The server names to explicitly exclude.
     */
    public List<String> getExcludeServers() {
        return this.excludeServerList;
    }

    /**
     * The server names to explicitly exclude.
     */
    public void setExcludeServers(List<String> excludeServers) {
        this.excludeServerList = excludeServers;
    }

    /**
     * Indicates that only expired notifications should be included.
     */
    public boolean isOnlyExpired() {
        return this.onlyExpired;
    }

    /**
     * Indicates that only expired notifications should be included.
     */
    public void setOnlyExpired(boolean onlyExpired) {
        // The defaults are onlyExpired false and includeExpired false.
        this.onlyExpired = onlyExpired;
    }

    /**
     * Indicates that expired notifications should be included.
     */
    public boolean isIncludeExpired() {
        return this.includeExpired;
    }

    /**
     * Indicates that expired notifications should be included.
     */
    public void setIncludeExpired(boolean includeExpired) {
        this.includeExpired = includeExpired;
    }

    /**
     * Indicates that only acknowledged notifications should be included.
     */
    public boolean isOnlyAcknowledged() {
        return this.onlyAcknowledged;
    }

    /**
     * Indicates that only acknowledged notifications should be included.
     */
    public void setOnlyAcknowledged(boolean onlyAcknowledged) {
        // The defaults are onlyAcknowledged false and includeAcknowledged true, unlike the expired
        // flags, whose include default is false.
        this.onlyAcknowledged = onlyAcknowledged;
    }

    /**
     * Indicates that acknowledged notifications should be included.
     */
    public boolean isIncludeAcknowledged() {
        return this.includeAcknowledged;
    }

    /**
     * Indicates that acknowledged notifications should be included.
     */
    public void setIncludeAcknowledged(boolean includeAcknowledged) {
        this.includeAcknowledged = includeAcknowledged;
    }

    /**
     * Identifies if string filters are case sensitive.
     */
    public void setCaseSensitive(boolean cs) {
        this.sensitive = cs;
    }

    /**
     * Identifies if string filters are case sensitive.
     */
    public boolean isCaseSensitive() {
        return this.sensitive;
    }

    /**
     * Identifies if strings should be excluded.
     */
    public void setExclusion(boolean ex) {
        // Applies to the match/exclude lists. The excludeMessages, excludeJobs, excludeStorages,
        // excludeServers and excludePolicies lists are separate fields that this flag does not
        // change.
        this.exclusion = ex;
    }

    /**
     * Identifies if strings should be excluded.
     */
    public boolean isExclusion() {
        return this.exclusion;
    }

    /**
     * Defines an exact phrase filter.
     */
    public void setExactPhrase(String phrase) {
        // The phrase and pattern filters are mutually exclusive, so the last call wins. Passing
        // null here also clears any pattern.
        this.exactPhrase = phrase;
        this.pattern = null;
    }

    /**
     * Gets the exact phrase filter.
     */
    public String getExactPhrase() {
        return this.exactPhrase;
    }

    /**
     * Defines a pattern filter.
     */
    public void setMatchesPattern(String pattern) {
        // Clears exactPhrase, so only one of the two text filters is ever set. Passing null clears
        // both.
        this.pattern = pattern;
        this.exactPhrase = null;
    }

    /**
     * Gets the pattern matching filter.
     */
    public String getMatchesPattern() {
        return this.pattern;
    }

    /**
     * Defines a sorting criteria.
     */
    public void setSortCriteria(List<SortCriteria> sortCriteria) {
        // Keeps the caller's list by reference. Null replaces the empty default.
        this.sortCriteriaList = sortCriteria;
    }

    /**
     * Gets the list of fields to sort on.
     */
    public List<SortCriteria> getSortCriteria() {
        return this.sortCriteriaList;
    }

    /**
     * Duplicates this notification search criteria.
     */
    public NotificationSearchCriteria duplicate() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the lists, Dates and sort criteria are shared with
        // the original. Replacing a list through a setter on the copy leaves the original alone,
        // but mutating a shared list or Date affects both. Because the class implements Cloneable,
        // Object.clone does not throw here.
        return (NotificationSearchCriteria) this.clone();
    }

}
