/*
 * Holds the shared constant values for the VMware catalog service provider. These include Spring
 * bean names for the job, task and chunk executors, task and chunk type identifiers, policy status
 * labels, job and task names, parameter and policy-definition keys, and storage vendor labels.
 * Other classes read these values to register beans and to tag task parameters. For example, the
 * resolve chunk executor registers under SP_VMWARE_RESOLVE_CHUNK and reads VMWARE_TASK_INFO from
 * its task context. The private constructor keeps the class from being instantiated.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

public class VmwareServiceProviderConstants {

    public static final int VMWARE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;
	// VMware Policy JavaPolicyIds
	public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.catalog.vmware";
	public static final String POLICY_TYPE_1_2 = "CATALOG.VMWARE";
	
	// VMware Job
	public static final String JOB_EXECUTOR_BEAN_NAME = "spVmwareJobExecutor";

	// VMware Task
	static final String TASK_EXECUTOR_BEAN_NAME = "spVmwareTaskExecutor";

	// VMware Chunks
	static final String SP_VMWARE_RESOLVE_CHUNK = "spVmwareResolveChunk";
	/**
	 * Like the resolve chunk name above, these bean names are package-private, so only classes in
	 * this package can use them. Changing a value also changes the name under which the matching
	 * annotated component is registered.
	 */
	static final String SP_VMWARE_DISCOVER_HOSTS_CHUNK = "spVmwareDiscoverHostsChunk";
	static final String SP_VMWARE_OBJECTS_DISCOVER_CHUNK = "spVmwareObjectsDiscoverChunk";
	static final String SP_VMWARE_MAINTENANCE_CHUNK = "spVmwareMaintenanceChunk";

    // VMware Task Executor Types/Task Types
    public static final String TASK_TYPE_RESOLVE = "VMWARE_RESOLVE_TASK";
	/**
	 * The resolve chunk executor sets this as the task executor type on each task it builds, one
	 * task per vSphere entry.
	 */
	public static final String TASK_TYPE_VCENTER_CATALOG = "VMWARE_VCENTER_CATALOG";
	public static final String TASK_TYPE_VMHOST_CATALOG = "VMWARE_VMHOST_CATALOG";
    public static final String TASK_TYPE_MAINTENANCE = "VMWARE_CATALOG_MAINTENANCE_TASK";

	// VMware Chunk Types
	public static final String CHUNK_TYPE_RESOLVE = "VMWARE_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_DISCOVER_HOSTS = "VMWARE_DISCOVER_HOSTS_CHUNK";
	public static final String CHUNK_TYPE_VMWARE_DATASTORE_DISCOVER = "VMWARE_DATASTORE_DISCOVER_CHUNK";
	public static final String CHUNK_TYPE_VMWARE_LUN_DISCOVER = "VMWARE_LUN_DISCOVER_CHUNK";
	public static final String CHUNK_TYPE_VMWARE_VMGUEST_DISCOVER = "VMWARE_VMGUEST_DISCOVER_CHUNK";
    public static final String CHUNK_TYPE_MAINTENANCE= "VMWARE_CATALOG_MAINTENANCE_CHUNK";

	// VMware Policy Statuses
	public static final String POLICY_STATUS_STARTED = "Started";
	/**
	 * The finished status is stored as the text "Completed", so code that matches status strings
	 * must use this value and not the constant's name.
	 */
	public static final String POLICY_STATUS_FINISHED = "Completed";
	public static final String POLICY_STATUS_STOPPED="Stopped";
	
	// VMware JobName
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	public static final String TRIPLE_STEP_JOB = "basicTripleStepJob";
	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String TASK_NAME_VCENTER_CATLOG = "Catalog (VCenter)";
	public static final String TASK_NAME_VMHOST_CATLOG = "Catalog (VM Host)";

	// VMware Parameters
	public static final String PARAMETER_JOB_INDEX = "JobIndex";
	/**
	 * Each vCenter catalog task carries its source-spec map key under this key. It differs in case
	 * from SOURCE_SPEC_VSPHERE_ID below, so the two keys cannot be swapped when reading values.
	 */
	public static final String PARAMETER_VSPHERE_ID = "vSphereId";
	public static final String PARAMETER_RESOURCE_ID="resourceId";

	// VMware policy definition
    public static final String POLICY_DEF_SOURCES = "source";
	public static final String TASK_PROPERTY_SERVER = "server";
	public static final String SOURCE_SPEC_NODE_URI="href";
	public static final String SOURCE_SPEC_NODE_NAME="name";
	public static final String POLICY_DEF_OPTIONS = "option";
	public static final String SOURCE_SPEC_RESOURCE_TYPE = "resourceType";
	public static final String SOURCE_SPEC_VSPHERE_ID = "vsphereId";
	public static final String SOURCE_NODE_TYPE = "type";

	// VMware Chunk Types
	public static final String CHUNK_TYPE_VMWARE_OBJECTS_DISCOVER = "VMWARE_OBJECTS_DISCOVER_CHUNK";

	/**
	 * This is a task-context property key. The resolve chunk executor casts the value stored under
	 * it to VmwareTaskInfo, so any code that stores the value must use that type.
	 */
	public static final String VMWARE_TASK_INFO = "VMWARE_TASK_INFO";

	public static final String RESOURCE_TYPE_VSPHERE = "vsphere";
	public static final String RESOURCE_TYPE_HOST = "host";
	public static final String POLICY_DEF_TIMEOUT = "timeout";
	public static final String RETENTION = "retention";
    
    // an attribute name in job properties to store the catalog provider
    public static final String CATALOG_PROVIDER = "catalogProvider";
    public static final String LUN_STORAGE_VENDORS = "LUN_STORAGE_VENDORS";
    public static final String DATASTORE_STORAGE_VENDORS = "DATASTORE_STORAGE_VENDORS";
    public static final String POLICY_SPEC_ANY_SOURCE_URL = "POLICY_SPEC_ANY_SOURCE_URL";
    public static final String NETAPP_NFS_SHARE_ADDRS = "NETAPP_NFS_SHARE_ADDRS";

    public static final String STORAGE_VENDOR_NETAPP = "NETAPP";
    public static final String STORAGE_VENDOR_UNKNOWN = "UNKNOWN";
    public static final String STORAGE_VENDOR_NFS = "NFS";
    public static final String STORAGE_VENDOR_LOCAL = "LOCAL";

    public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
    public static final String OPTION_MAXTASKS = "maxtasks";

	private VmwareServiceProviderConstants() {
		// Prevent instantiate
	}
}
