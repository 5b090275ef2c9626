/*
 * Mutable counters for one cataloged object kind: API time, persistence time and object count. All
 * start at zero; set methods overwrite a counter and add methods accumulate, so repeated batches
 * can be summed into one instance.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

public class CatalogingStats {
		
	private String objectName;
	private long apiTime;
	private long persistTime;
	private double objectCount;
	
	public CatalogingStats(String objectName) {
		this.objectName = objectName;
		this.apiTime = 0;
		this.persistTime = 0;
		this.objectCount = 0;
	}
	
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public long getApiTime() {
		return apiTime;
	}
	public void setApiTime(long apiTime) {
		this.apiTime = apiTime;
	}
	/**
	 * Adds to the running total; a later setApiTime call discards that sum.
	 */
	public void addApiTime(long apiTime) {
		this.apiTime += apiTime;
	}
	public long getPersistTime() {
		return persistTime;
	}
	public void setPersistTime(long persistTime) {
		this.persistTime = persistTime;
	}
	public void addPersistTime(long persistTime) {
		this.persistTime += persistTime;
	}
	public double getObjectCount() {
		return objectCount;
	}
	public void setObjectCount(double objectCount) {
		this.objectCount = objectCount;
	}
	public void addObjectCount(double objectCount) {
		this.objectCount += objectCount;
	}

}
