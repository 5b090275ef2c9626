/*
 * Running totals for cataloging one kind of provider object, under a name: elapsed API time,
 * elapsed persist time and object count. The add methods accumulate across calls, while the set
 * methods replace a total outright.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

public class CatalogingStats {

	private String objectName;
	/**
	 * The Get classes in this package add differences of System.currentTimeMillis here, so the
	 * unit is milliseconds.
	 */
	private long apiTime = 0;
	private long persistTime = 0;
	/**
	 * Held as a double, and the cataloging classes pass their counts in as doubles too.
	 */
	private double objectCount = 0;
	public CatalogingStats(String objectName){
		this.objectName = objectName;
		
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
