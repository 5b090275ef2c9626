/*
 * Carries record counts and data sizes for one collection, both in total and per version, along
 * with a last-updated time and a map of extra properties. The numbers are wrapper Longs, so each
 * is null until its setter runs, and no code here derives one value from another.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager;

import java.util.Map;

public class CollectionStats {

    // Collection name
    private String name;

    // total number of record
    private Long totalRecordCnt;

    // total data size
    private Long totalDataSize;

    // record count per version
    private Long versionRecordCnt;

    // size of data in version
    private Long versionDataSize;

    // time when collection was last modified
    private Long lastUpdatedTime;

    // any additional map member
    private Map<String, Object> additionalProperties;

    public Long getTotalRecordCnt() {
        return totalRecordCnt;
    }

    /**
     * Stores the given count in totalRecordCnt; the parameter name differs from the field name.
     */
    public void setTotalRecordCnt(Long totalRecords) {
        this.totalRecordCnt = totalRecords;
    }

    public Long getTotalDataSize() {
        return totalDataSize;
    }

    public void setTotalDataSize(Long totalDataSize) {
        this.totalDataSize = totalDataSize;
    }

    public Long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(Long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Returns the stored map itself, so changes made through it show up in this object; it is null
     * when never set.
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public Long getVersionRecordCnt() {
        return versionRecordCnt;
    }

    public void setVersionRecordCnt(Long versionRecordCnt) {
        this.versionRecordCnt = versionRecordCnt;
    }

    public Long getVersionDataSize() {
        return versionDataSize;
    }

    public void setVersionDataSize(Long versionDataSize) {
        this.versionDataSize = versionDataSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
