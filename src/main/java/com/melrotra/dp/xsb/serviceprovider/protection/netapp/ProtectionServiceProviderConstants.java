/*
 * Holds the string identifiers that the NetApp protection provider shares between its parts: task
 * and chunk type names, Spring bean names, task names, context and parameter keys, and separators.
 * ProtectionTaskExecutorInstanceFactory matches incoming task types against these names and
 * fetches executor beans by the bean names listed here. ProtectionTaskExecutor turns each task
 * type into the chunk type its steps run as. Those classes compare type strings with
 * equalsIgnoreCase, so letter case does not matter there but spelling does. The class only holds
 * constants, and its private constructor keeps it from being instantiated.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

/**
 * Constants used in ProtectionServiceProvider
 *
 */
public class ProtectionServiceProviderConstants {

    /**
     * Two policy type identifiers are kept, a package-style name and a shorter dotted upper-case
     * form; nothing in this code links one to the other.
     */
    public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.protection.netapp";
    public static final String POLICY_TYPE_1_2 = "PROTECTION.NETAPP";

    // PROTECTION
    public static final String TASK_TYPE_RESOLVE = "NETAPP_PROTECTION_RESOLVE_TASK";

    /**
     * CHUNK_TYPE_RESOLVE_SP and TASK_TYPE_RESOLVE_SP hold the same string, so any comparison
     * treats them as one value. ProtectionTaskExecutor sets the task type itself as the step
     * executor type for the SP resolve task.
     */
    public static final String CHUNK_TYPE_RESOLVE_SP = "NETAPP_PROTECTION_RESOLVE_TASK_SP";
    public static final String TASK_TYPE_RESOLVE_SP = "NETAPP_PROTECTION_RESOLVE_TASK_SP";

    /**
     * Chunk type that ProtectionTaskExecutor assigns when it starts a task of type
     * TASK_TYPE_RESOLVE.
     */
    public static final String CHUNK_TYPE_RESOLVE = "NETAPP_PROTECTION_RESOLVE_CHUNK";

    // Task Types
    public static final String CHUNK_TYPE_SNAPSHOT = "NETAPP_PROTECTION_SNAPSHOT_CHUNK";
    public static final String CHUNK_TYPE_CATALOG = "NETAPP_PROTECTION_CATALOG_CHUNK";
    /**
     * Maintenance is the one task type for which ProtectionTaskExecutor also records a
     * SummaryTaskInfo before execution; it maps to CHUNK_TYPE_MAINTENANCE below.
     */
    public static final String TASK_TYPE_MAINTENANCE = "NETAPP_PROTECTION_MAINTENANCE_TASK";
    public static final String CHUNK_TYPE_MAINTENANCE = "NETAPP_PROTECTION_MAINTENANCE_CHUNK";

    // Chunks
    public static final String PROTECTION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "netappProtectionResolveChunkExecutor";
    public static final String PROTECTION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME_SP = "netappProtectionResolveChunkExecutorSP";
    public static final String PROTECTION_SNAPSHOT_CHUNK_EXECUTOR_BEAN_NAME = "netappProtectionSnapshotChunkExecutor";
    public static final String PROTECTION_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "netappProtectionMaintenanceChunkExecutor";
    public static final String PROTECTION_CATALOG_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "netappProtectionCatalogChunkExecutorNative";

    // Executor
    public static final String PROTECTION_TASK_EXECUTOR_BEAN_NAME = "netappProtectionTaskExecutor";
    public static final String PROTECTION_JOB_EXECUTOR_BEAN_NAME = "netappProtectionJobExecutor";
    public static final String PROTECTION_JOB_EXECUTOR_BEAN_NAME_V20 = "netappProtectionJobExecutorV20";

    /**
     * Short task names, kept apart from the type strings above, which all carry the
     * NETAPP_PROTECTION prefix.
     */
    public static final String TASK_NAME_RESOLVE = "Resolve";
    public static final String TASK_NAME_SNAPSHOT = "Snapshot";
    public static final String TASK_NAME_JOB_TRIGGER_ASSOC = "JobTriggerCreate";
    public static final String TASK_NAME_REPLICATION = "Replication";

    public static final String CATALOG_PROVIDER = "catalogProvider";
    /**
     * Both separators are single characters, and METADATA_PATH_RECORD_SEPARATOR and
     * URL_PATH_SEPARATOR hold the same slash.
     */
    public static final String METADATA_PATH_RECORD_SEPARATOR = "/";
    public static final String METADATA_PATH_KEY_VALUE_SEPARATOR = ":";

    public static final String URL_PATH_SEPARATOR = "/";
    public static final String STORAGE_VENDOR_NETAPP = "NETAPP";

    // Policy Specification Level
    public static final String POLICY_SPEC_SUBPOLICY = "subpolicy";
    public static final String POLICY_SPEC_SCHEDULE = "schedule";

    //trigger suffix constants
    public static final String TRIGGER_SUFFIX = "/api/endeavour/trigger";
    /**
     * Both suffixes begin with a slash and name paths under /api/endeavour.
     */
    public static final String JM_SUFFIX = "/api/endeavour/job";
    public static final String POLICY_SPEC_SOURCE_SPEC = "spec";
    /**
     * These job and task state keys are plain upper-case strings, distinct from the
     * CLEANUP_TASK_STATUS property that ProtectionTaskExecutor reads for maintenance tasks.
     */
    public static final String JOB_CANCEL_REQUESTED = "JOB_CANCEL_REQUESTED";
    public static final String TASK_COMPLETION_STATUS = "TASK_COMPLETION_STATUS";
    public static final String LIFECYCLE = "LIFECYCLE";

    //TriggerUpdate Parameters

    public static final String TASK_TYPE_ASSOCIATE_TRIGGERS = "NETAPP_PROTECTION_ASSOCIATE_TRIGGER_TASK";
    /**
     * Sub-policy type values are upper-case, unlike the camel-case spec keys that follow.
     */
    public static final String SNAPSHOT_SUBPOLICY = "SNAPSHOT";
    public static final String VAULT_SUBPOLICY = "VAULT";
    public static final String MIRROR_SUBPOLICY = "MIRROR";
    public static final String POLICY_SPEC_SUBPOLICY_TYPE = "subpolicyType";
    public static final String POLICY_SPEC_SUBPOLICY_NAME = "subpolicyName";

    /**
     * This key is spelled subPolicyId with a capital P, unlike the lower-case subpolicy keys, so
     * any case-sensitive lookup must match it exactly.
     */
    public static final String POLICY_SPEC_SUBPOLICY_ID_TASKCONTEXT = "subPolicyId";
    /**
     * ProtectionTaskExecutorInstanceFactory fetches the bean with this name for tasks of type
     * TASK_TYPE_ASSOCIATE_TRIGGERS.
     */
    public static final String PROTECTION_JOB_TRIGGER_ASSOC_EXECUTOR_BEAN_NAME = "netappProtectionJobTriggerAssocExecutor";
    public static final String CHUNK_TYPE_ASSOCIATE_TRIGGERS = "NETAPP_PROTECTION_JOBTRIGGER_ASSOC_CHUNK";
    public static final String PROTECTION_ASSOCIATE_TRIGGERS_EXECUTOR_BEAN_NAME = "netappProtectionJobTriggerAssocChunkExecutor";

    // Replication
    public static final String PROTECTION_REPLICATION_TASK_EXECUTOR_BEAN_NAME = "netappProtectionReplicationTaskExecutor";
    public static final String CHUNK_TYPE_REPLICATION_RESOLVE = "NETAPP_PROTECTION_REPLICATION_RESOLVE_CHUNK";
    public static final String PROTECTION_REPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "netappProtectionReplicationResolveChunkExecutor";
    public static final String SOURCE_OBJECT_ENTRY = "SOURCE_ID";
    /**
     * The factory looks up the two replication task executors by literal strings equal to this
     * constant and PROTECTION_REPLICATION_TASK_EXECUTOR_BEAN_NAME. Renaming either constant
     * therefore leaves those lookups unchanged.
     */
    public static final String PROTECTION_REPLICATION_TASK_RESOLVE_EXECUTOR_BEAN_NAME = "netappProtectionReplicationTaskResolveExecutor";
    public static final String CHUNK_TYPE_REPLICATION = "NETAPP_PROTECTION_REPLICATION";
    public static final String PROTECTION_REPLICATION_CHUNK_EXECUTOR_BEAN_NAME = "netappProtectionReplicationChunkExecutor";

    public static final String REPLICATION_TYPE = "REPLICATION_TYPE";
    public static final String JOB_HELPER = "JOB_HELPER";
    public static final String SOURCE_OBJECTS = "SOURCE_OBJECTS";
    public static final String VOLUME = "Volumes";
    public static final String NODE_TYPE_CLUSTER = "Cluster";
    /**
     * Job context keys for orphaned volumes, one holding the volumes found and one marking them
     * processed.
     */
    public static final String JOB_CONTEXT_NETAPP_ORPHANED_VOLS = "NETAPP_ORPHANED_VOLUMES";
    public static final String JOB_CONTEXT_ORPHANED_VOLS_PROCESSED = "ORPHANED_VOLUMES_PROCESSED";

    // Parameter constants
    public static final String PARAMETER_SRC_NODEID = "SOURCE_NODEID";
    /**
     * Parameter keys for the source side of an operation, all prefixed SOURCE_.
     */
    public static final String PARAMETER_SRC_NODENAME = "SOURCE_NODENAME";
    public static final String PARAMETER_SRC_SNAPSHOT = "SOURCE_SNAPSHOT";
    public static final String PARAMETER_SRC_VOLUME = "SOURCE_VOLUME";
    public static final String PARAMETER_SRC_SNAPSHOT_PK = "SOURCE_SNAPSHOT_PK";

    // vServer parameter name constants
    public static final String PARAMETER_SRC_VSERVER_PK = "SOURCE_VSERVER_PK";
    public static final String PARAMETER_SRC_VSERVER_NAME = "SOURCE_VSERVER_NAME";

    public static final String SOURCE_NODE_RESOLUTION = "SOURCE_NODE_RESOLUTION";


    /**
     * A private constructor stops instantiation from outside, since the class only carries static
     * values.
     */
    private ProtectionServiceProviderConstants()
    {

    }

}
