/*
 * Accumulates job catalog timing and object totals. Each add method adds its argument to a running
 * sum that starts at zero, and each getter returns its sum. JOB_CATALOG_STATS is a public string
 * constant.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

public class JobCatalogStats {
    public static final String JOB_CATALOG_STATS = "JOB_CATALOG_STATS";
    private long      apiTotalTime             =   0L; 
    private long      persistTotalTime         =   0L; 
    /**
     * Held as a double even though it starts from a long literal, so added counts may be
     * fractional, and a large total loses precision instead of wrapping.
     */
    private double    objectTotalCount         =   0L; 
    
    public long getApiTotalTime() { 
        return apiTotalTime;
    }
    public void addApiTotalTime(long jobApiTotalTime) {
        this.apiTotalTime += jobApiTotalTime;
    }

    public long getPersistTotalTime() {
        return persistTotalTime;
    }
    public void addPersistTotalTime(long jobPersistTotalTime) {
        this.persistTotalTime += jobPersistTotalTime;
    }

    public double getObjectTotalCount() {
        return objectTotalCount;
    }
    public void addObjectTotalCount(double jobObjectTotalCount) {
        this.objectTotalCount += jobObjectTotalCount;
    }
}
