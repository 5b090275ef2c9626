package com.melrotra.dp.xsb.catalog.catalogmanager;

import java.util.List;

/**
 * Count and size figures of one catalog: the totals over its collections and each collection's
 * own figures.
 */
public class CatalogStats {

    // catalog name
    private String name;

    // number of collections
    private Long collectionCount;

    // total number of records
    private Long totalRecordCnt;

    // total data size
    private Long totalDataSize;

    // latest modification time of any collection
    private Long lastUpdatedTime;

    private List<CollectionStats> collectionStats;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(Long collectionCount) {
        this.collectionCount = collectionCount;
    }

    public Long getTotalRecordCnt() {
        return totalRecordCnt;
    }

    public void setTotalRecordCnt(Long totalRecordCnt) {
        this.totalRecordCnt = totalRecordCnt;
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

    public List<CollectionStats> getCollectionStats() {
        return collectionStats;
    }

    public void setCollectionStats(List<CollectionStats> collectionStats) {
        this.collectionStats = collectionStats;
    }
}
