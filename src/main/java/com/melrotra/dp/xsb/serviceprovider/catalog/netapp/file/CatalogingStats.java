/*
 * Keeps running totals of API time, persist time and object count for one named object; the add
 * methods add to the current total, while the setters overwrite it.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

public class CatalogingStats {

	private String objectName;
	private long apiTime;
	private long persistTime;
	/**
	 * Held as a double, so fractional counts can be added.
	 */
	private double objectCount;

	/**
	 * All totals start at zero, so the add methods can be called right away.
	 */
	public CatalogingStats(String oName) {
		this.apiTime = 0;
		this.persistTime = 0;
		this.objectCount = 0;
		this.objectName = oName;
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
	
	public void addApiTime(long time) {
		this.apiTime += time;
	}

	public long getPersistTime() {
		return persistTime;
	}

	public void setPersistTime(long persistTime) {
		this.persistTime = persistTime;
	}
	
	public void addPersistTime(long time) {
		this.persistTime += time;
	}

	public double getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(double objectCount) {
		this.objectCount = objectCount;
	}
	
	public void addObjectCount(double objCount) {
		this.objectCount += objCount;
	}
}
