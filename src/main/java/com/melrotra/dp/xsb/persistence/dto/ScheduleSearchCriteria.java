/*
 * Carries the filters, paging values, log level and sort order for a schedule search as a mutable
 * bean with no logic beyond getters and setters. Categories start as a fixed-size list over
 * DEFAULT_CATEGORY_LIST, and every other list starts as an immutable empty list. The setters store
 * the list reference they are given, so later changes the caller makes to that list show here, and
 * null is accepted.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * The ScheduleSearchCriteria
 *
 * Holds search criteria to be used for
 * searching schedules.

 */
public class ScheduleSearchCriteria {

    /**
     * Used only as the starting value of requestCount.
     */
    private static final int DEFAULT_CHUNK_SIZE = 100;
    private Long scheduleId;
    /**
     * Starts at -1, a value no real count of results can take.
     */
    private long resultCount = -1L;
    private int requestCount = DEFAULT_CHUNK_SIZE;
    /**
     * Defaults to 1 rather than 0.
     */
    private int startIndex = 1;
    private int logLevel = 1;
    public static final String[] DEFAULT_CATEGORY_LIST = { "SCHEDULE" };
    /**
     * Arrays.asList returns a fixed-size list, so add or remove on this default throws
     * UnsupportedOperationException; to use other categories, pass a new list to setCategories.
     */
    private List<String> categoryList = Arrays.asList(DEFAULT_CATEGORY_LIST);
    /**
     * The default empty lists are immutable, so adding to them throws; replace them through the
     * setters instead.
     */
    private List<String> exclCategoryList = Collections.<String>emptyList();
    private List<String> typeList = Collections.<String>emptyList();
    private List<String> nameList = Collections.<String>emptyList();
    private List<String> sysObjList = Collections.<String>emptyList();

    /**
     * Names the fields a sort can refer to; SortCriteria holds its field as a plain string and
     * nothing here checks it against these names.
     */
    public enum SortableField {
        category, type, name
    }

    /**
     * An empty list means no sort order is requested.
     */
    private List<SortCriteria> sortCriteriaList = java.util.Collections.emptyList();

    public List<String> getTypes() {
        return typeList;
    }

    public void setTypes(List<String> types) {
        this.typeList = types;
    }

    public List<String> getNames() {
        return nameList;
    }

    public void setNames(List<String> names) {
        this.nameList = names;
    }

    public List<String> getSysObjs() {
        return sysObjList;
    }

    public void setSysObjs(List<String> sysObjList) {
        this.sysObjList = sysObjList;
    }

    public List<String> getCategories() {
        return categoryList;
    }

    public void setCategories(List<String> categories) {
        this.categoryList = categories;
    }

    public List<String> getExcludeCategories() {
        return exclCategoryList;
    }

    public void setExcludeCategories(List<String> exclCategories) {
        this.exclCategoryList = exclCategories;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getResultCount() {
        return resultCount;
    }

    public void setResultCount(long resultCount) {
        this.resultCount = resultCount;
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

    public void setStartIndex(int start) {
        this.startIndex = start;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public List<SortCriteria> getSortCriteria() {
        return sortCriteriaList;
    }

    public void setSortCriteria(List<SortCriteria> sortCriteria) {
        this.sortCriteriaList = sortCriteria;
    }

}
