/*
 * Shared strings for the NetApp file catalog provider: the policy type names accepted by the
 * instance factory, task names and executor types used in task parameters, keys into the policy
 * spec and its option map, session property and task parameter keys, and Spring bean names. Each
 * value has to match the policy specs, component names or other executors that use it, so changing
 * one breaks those lookups.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

public class NetappfileServiceProviderConstants {
	
	/**
	 * This and POLICY_TYPE_1_2 are both accepted by acceptType, ignoring case.
	 */
	public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file";
	
	public static final String POLICY_TYPE_1_2 = "CATALOG.FILE";
	
	/**
	 * Used as the task type of the single task from createJobTaskParameters.
	 */
	public static final String TASK_NAME_RESOLVE = "Resolve";
	
	public static final String TASK_NAME_INDEXING = "Catalog (Volume)";
	
	public static final String TASK_NAME_DISCOVER = "Discover";
	
	/**
	 * Both the resolve and the discover tasks use this as their task name.
	 */
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	
	public static final String TWO_STEP_JOB = "basicDoubleStepJob";
	
	//Task types for task processing
	public static final String TASK_TYPE_RESOLVE = "NETAPPFILE_RESOLVE_TASK";
	public static final String TASK_TYPE_CATALOG = "NETAPPFILE_CATALOG_TASK";
	public static final String TASK_TYPE_DISCOVER = "NETAPPFILE_DISCOVER_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "NETAPPFILE_MAINTENANCE_TASK";
	
	//Chunk types for chunk processing
	public static final String CHUNK_TYPE_RESOLVE = "NETAPPFILE_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_CATALOG = "NETAPPFILE_CATALOG_CHUNK";
	public static final String CHUNK_TYPE_DISCOVER = "NETAPPFILE_DISCOVER_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE = "NETAPPFILE_MAINTENANCE_CHUNK";
		
	//Policy statuses
	public static final String POLICY_STATUS_STARTED = "Started";
	public static final String POLICY_STATUS_STOPPED = "Stopped";
	
	//Source spec properties
	public static final String POLICY_SPEC_SOURCE = "source";
	
	public static final String SPEC_SOURCE_HREF = "href";
	
	public static final String SPEC_SOURCE_ID = "id";
	
	public static final String POLICY_SPEC_INCLUDE = "include";
	
	public static final String SPEC_SOURCE_RESOURCE_TYPE = "resourceType";
	
	public static final String RESOURCE_TYPE_NETAPP = "netapp";
	
	public static final String RESOURCE_TYPE_VOLUME = "volume";
	
	public static final String RESOURCE_TYPE_VSERVER = "vserver";
	
	/**
	 * Key of the option map inside the policy spec, which beforeExecution casts to a map.
	 */
	public static final String POLICY_SPEC_OPTION = "option";
	
	public static final String SPEC_OPTION_SKIP_UNSUPPORTED_VOLUME = "skipUnsupportedVolume";
	
	public static final String SPEC_OPTION_SKIP_ROOT_VOLUME = "skipRootVolume";
	
	public static final String SPEC_OPTION_CREATE_NEW_SNAPSHOT = "createNewSnapshot";
	
	public static final String SPEC_OPTION_TIMEOUT = "timeout";
	
	public static final String SPEC_OPTION_RETENTION = "retention";
	
	public static final String SPEC_OPTION_TRAVERSAL_METHOD = "traversalMethod";
	
	public static final String SPEC_OPTION_CATALOG_ALL_SNAPSHOTS = "catalogAllSnapshots";	
	
	public static final String SPEC_OPTION_BASE_SNAPSHOT_EXCLUSION = "baseSnapshotExclusion";	
	
	public static final String SPEC_OPTION_CATALOG_ALL_SNAPSHOTS_EXCLUSION = "catalogAllSnapshotsExclusion";	
	
	public static final String SPEC_OPTION_FILEAPI_MAX_THREADS = "fileApiMaxThreads";
	
	public static final String SPEC_OPTION_DIFF_SIZE = "diffSize";
	
	/**
	 * beforeExecution reads both condense keys from the option map, and any value present must be
	 * a Boolean.
	 */
	public static final String SPEC_OPTION_PRECONDENSE = "precondense";
	public static final String SPEC_OPTION_POSTCONDENSE = "postcondense";
	public static final String SPEC_OPTION_ALT_CIFS_PATH = "altCifsPath";
	
	//Job properties
	public static final String NETAPP_TASK_INFO = "NETAPP_TASK_INFO";
	
	/**
	 * Persistent session property holding the node-ID-to-PolicySpec map read by the resolve chunk
	 * executor.
	 */
	public static final String SPECS_BY_NODE_ID = "SPECS_BY_NODE_ID";
	
	//Task parameters, so it can transfer between resolve and discover tasks
	public static final String PARAMETER_NODE_NAME = "NODE_NAME";
	
	public static final String PARAMETER_VSERVER_NAME = "VSERVER_NAME";
	
	public static final String PARAMETER_VOLUME_NAME = "VOLUME_NAME";
	
	public static final String PARAMETER_NODE_URI = "NODE_URI";
	
	/**
	 * Each discover task carries one key of that map under this parameter.
	 */
	public static final String PARAMETER_NODE_ID = "NODE_ID";
	
	//Common bean names
	public static final String JOB_EXECUTOR_BEAN_NAME = "spNetappfileJobExecutor";
	
	public static final String TASK_EXECUTOR_BEAN_NAME = "spNetappfileTaskExecutor";
	
	public static final String RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "spNetappfileResolveChunkExecutor";
	
	public static final String INDEX_CHUNK_EXECUTOR_BEAN_NAME = "spNetappfileIndexChunkExecutor";
	
	public static final String DISCOVER_CHUNK_EXECUTOR_BEAN_NAME = "spNetappfileDiscoverChunkExecutor";
	
	public static final String MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "spNetappfileMaintenanceChunkExecutor";
	
	public static final String SNAPSHOT_CLEANUP_BEAN_NAME = "spNetappfileSnapshotCleanup";
	
	/**
	 * These three keys are the session properties where initSessionAndCatProviders stores the
	 * provider contexts.
	 */
	public static final String INC_CATALOG_PROVIDER = "incCatalogProvider";
	
	public static final String BASE_CATALOG_PROVIDER = "baseCatalogProvider";
	
	public static final String SNAP_CREATED_CATALOG_PROVIDER = "snapCreatedCatalogProvider";
	
	public static final String TRAVERSAL_METHOD_AUTOMATIC = "automatic";
	
	public static final String TRAVERSAL_METHOD_SNAPDIFF = "snapdiff";
	
	public static final String TRAVERSAL_METHOD_GENERIC = "generic";
	
	public static final String TRAVERSAL_METHOD_GENERIC_WITH_USERID = "filewalk";
}
