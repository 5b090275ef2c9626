/*
 * Defines the fixed string values of the resource summary property names, one static constant per
 * property, in a class that holds only these constants.
 */
package com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.utils;

/**
 * Names of the resource summary properties that a job's observer takes.
 */
public final class JobObserverConstants {

	public static final String SUMMARY_PROPERTY_PROXYUSED = "proxyUsed";
	public static final String SUMMARY_PROPERTY_PROXYUSED_ID = "proxyUsedId";
	public static final String SUMMARY_PROPERTY_RESOURCE_PERCENTAGE_COMPLTED = "percentageCompleted";
	public static final String SUMMARY_PROPERTY_SOURCE_VM_BACKUP_ELASPED_TIME = "sourceVmBackupElapsedTime";
	public static final String SUMMARY_PROPERTY_SOURCE_VM_BACKUP_END_TIME = "sourceVmBackupEndTime";
	public static final String SUMMARY_PROPERTY_SOURCE_VM_BACKUP_START_TIME = "sourceVmBackupStartTime";
	public static final String SUMMARY_PROPERTY_THROUGHPUT = "throughput";
	public static final String SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED = "totalDataTransferred";

	/**
	 * The empty private constructor, together with the final class, stops anyone from creating or
	 * subclassing this holder, so its constants are reached only through the class name.
	 */
	private JobObserverConstants() {
	}
}
