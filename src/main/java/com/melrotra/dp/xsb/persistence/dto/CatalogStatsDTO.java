/*
 * Holds catalog statistics as five nullable Long counters, together with the string keys under
 * which such statistics are named. Every field starts null and changes only through its setter.
 */
package com.melrotra.dp.xsb.persistence.dto;

/**
 *  The functionality for the DTO for getting stats from the catalog.
 */
public class CatalogStatsDTO extends DTOBase {

	/**
	 * Key strings for statistics values; nothing in this class reads them, so mapping a key to a
	 * field is left to the callers.
	 */
	public static final String COLLECTION_CNT = "collections";
	public static final String RECORD_CNT = "objects";
	public static final String DATA_SIZE = "dataSize";
	public static final String TOTAL_SIZE = "totalSize";
	public static final String FREE_LIST = "extentFreeList";
	public static final String STORAGE_SIZE = "storageSize";

	public static final String STATS_COLLECTION_NAME = "FOR_STATS";

	private Long collectionCount;
	
	private Long totalRecordCnt;
	
	private Long totalDataSize;
	
	private Long availableSize;
	
	private Long storageSize;
	
	public CatalogStatsDTO() {
		super();
	}
	
	/**
	 * Ignores its argument, so the type held in the base class is not changed by this call.
	 */
	@Override
	public void setType(String type) {
		// Do nothing - placeholder to satisfy the base class requirements.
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
	
	public Long getAvailableSize() {
		return availableSize;
	}
	
	public void setAvailableSize(Long availableSize) {
		this.availableSize = availableSize;
	}
	
	public Long getStorageSize() {
		return storageSize;
	}
	
	public void setStorageSize(Long storageSize) {
		this.storageSize = storageSize;
	}
}
