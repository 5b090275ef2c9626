/*
 * Holds the string keys and values shared by the NetApp catalog task executor, its chunk executors
 * and the task info passed between them; the private constructor keeps it from being instantiated.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

public class NetappServiceProviderConstants {
    public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.catalog.netapp";

    // 1.2 policy type
    public static final String POLICY_TYPE_1_2 = "CATALOG.NETAPP";

    /**
     * NetappTaskExecutor compares its own task type against these three, ignoring case, to pick
     * the matching CHUNK_TYPE value as the step executor type.
     */
    public static final String TASK_TYPE_RESOLVE = "NETAPP_RESOLVE_TASK";

    public static final String TASK_TYPE_CATALOG = "NETAPP_CATALOG_TASK";

    public static final String TASK_TYPE_MAINTENANCE = "NETAPP_HLO_MAINTENANCE_TASK";

    public static final String CHUNK_TYPE_RESOLVE = "NETAPP_RESOLVE_CHUNK";

    public static final String CHUNK_TYPE_CATALOG = "NETAPP_CATALOG_CHUNK";

    public static final String CHUNK_TYPE_MAINTENANCE = "NETAPP_MAINTENANCE_CHUNK";
    
    // Policy Status Values
    public static final String POLICY_STATUS_STARTED = "Started";
    /**
     * Started and Stopped are the result values NetappTaskExecutor reports at task start and on a
     * cancel request.
     */
    public static final String POLICY_STATUS_STOPPED = "Stopped";
    public static final String POLICY_STATUS_CANCELLED = "Cancelled";
    public static final String ONE_STEP_JOB = "basicOneStepJob";

    public static final String TASK_NAME_RESOLVE = "Resolve";

    public static final String TASK_NAME_EXECUTE = "Catalog";

    /**
     * Sub-job parameter key holding the source's position in the policy's source list.
     */
    public static final String PRAMETER_JOB_INDEX = "JobIndex";

    /**
     * Keys into the policy spec map; timeout is read from inside the option map, not from the top
     * level.
     */
    public static final String POLICY_DEF_SOURCES = "source";
    public static final String POLICY_DEF_OPTIONS = "option";
    public static final String POLICY_DEF_TIMEOUT = "timeout";

    public static final String TASK_PROPERTY_SERVER = "server";
    
    /**
     * Keys read from each entry of the source list: the node's URI and its display name.
     */
    public static final String SOURCE_SPEC_NODE_URI = "href";
    public static final String SOURCE_SPEC_NODE_NAME = "name";

    /**
     * TaskContext property under which the task executor stores NetappTaskInfo for the resolve
     * chunk to read.
     */
    public static final String NETAPP_TASK_INFO = "NETAPP_TASK_INFO";
    
    public static final String RETENTION = "retention";
    
    // bean ids
    public static final String APP_CATALOG_PROVIDER = "appCatalogProvider"; 
    public static final String NETAPP_CATALOG_PROVIDER = "catalogProvider";

    // bean ids
    static final String TASK_EXECUTOR_BEAN_NAME = "spNetappTaskExecutor";
    static final String SP_NETAPP_RESOLVE_CHUNK = "spNetappResolveChunk";
    static final String SP_NETAPP_CATALOG_CHUNK = "spNetappCatalogChunk";
    static final String SP_NETAPP_MAINTENANCE_CHUNK = "spNetappMaintenanceChunk";

	private NetappServiceProviderConstants() {
		//no instance creation
	}
}
