/*
 * Shared names for the maintenance provider: the policy type the executor factory accepts, the
 * Spring bean names its executors register under, and the task and chunk type strings the task
 * executor compares and assigns.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

public class MaintenanceProviderConstants {

	public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.maintenance";
	/**
	 * Looked up by the executor factory for each job run.
	 */
	public static final String MAINTENANCE_JOB_EXECUTOR_BEAN_NAME = "maintenanceJobExecutor";
	public static final String MAINTENANCE_TASK_EXECUTOR_BEAN_NAME = "maintenanceTaskExecutor";
	public static final String MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "maintenanceChunkExecutor";
	
	public static final String SYSTEM_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "systemmaintenanceChunkExecutor";
	
	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	public static final String TASK_TYPE_RESOLVE = "MAINTENANCE_RESOLVE_TASK";
	/**
	 * Only this task type records and completes a summary entry in the task executor.
	 */
	public static final String TASK_TYPE_SYSTEM_MAINTENANCE = "SYSTEM_MAINTENANCE_TASK";
	
	public static final String CHUNK_TYPE_RESOLVE = "MAINTENANCE_RESOLVE_CHUNK";
	
	public static final String CHUNK_TYPE_SYSTEM_MAINTENANCE = "SYSTEM_MAINTENANCE_CHUNK";

	/**
	 * The same key under which MaintenanceJobExecutor caches the catalog provider on the session
	 * context.
	 */
	public static final String CATALOG_PROVIDER = "catalogProvider";
	
	/**
	 * createSlmTags builds the same URL as a literal, so changing this value alone does not change
	 * that call.
	 */
	public static final String RESOURCE_UTILIZATION_URL = "http://localhost:8082/api/resourceutilization";
	
	

}
