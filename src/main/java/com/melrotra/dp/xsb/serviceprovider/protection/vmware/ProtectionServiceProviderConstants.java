/*
 * Holds the shared constants of the VMware protection provider: policy and task identifiers, chunk
 * types, executor and handler bean names, keys of the JSON policy spec and of the job context
 * passed between tasks, catalog labels, separators and progress percentages. The class has no
 * state and no behaviour, and every member is a public static final value read by name. Each
 * String and int here is a compile-time constant, so a class that references one picks up a
 * changed value only when that class is itself rebuilt. Several fields share one value, so their
 * values cannot be told apart by comparing strings. The name-replace pattern matches any
 * whitespace character or a hyphen, so with String.replaceAll and the "_" replacement, "Daily
 * Backup-1" becomes "Daily_Backup_1".
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

public class ProtectionServiceProviderConstants {
    /**
     * Private, so no instance can be created and every member is reached through the class name.
     */
    private ProtectionServiceProviderConstants() {
    }

    /** Policy types supported by the provider */
    public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.protection.vmware";
    /**
     * POLICY_TYPE above equals this class's package name. It, this display name and the dotted
     * uppercase POLICY_TYPE_1_2 below are three different strings, so code that matches a policy
     * type by equality has to use the exact one it expects.
     */
    public static final String POLICY_TYPE_NAME = "Protection Vmware";
    public static final String POLICY_TYPE_1_2 = "PROTECTION.VMWARE";
    /** Task types used by the policy */
    public static final String TASK_TYPE_RESOLVE = "PROTECTION_RESOLVE_TASK";
    /**
     * Task and chunk types are plain strings with no enum behind them, so nothing here ties a task
     * type to a chunk type or checks spelling. The maintenance task and chunk carry a VMWARE_
     * prefix where the others start with PROTECTION_.
     */
    public static final String TASK_TYPE_SNAPSHOT = "PROTECTION_SNAPSHOT_TASK";
    public static final String TASK_TYPE_GM_CATALOG = "PROTECTION_GM_CATALOG_TASK";
    public static final String TASK_TYPE_COMMONSTORAGE_REPLICATION_CATALOG = "PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK";
    public static final String TASK_TYPE_MAINTENANCE = "VMWARE_PROTECTION_MAINTENANCE_TASK";
    /** Chunk types used by the tasks */
    public static final String CHUNK_TYPE_RESOLVE = "PROTECTION_RESOLVE_CHUNK";
    /**
     * The commonStorage replication catalog chunk uses the short form CS_REPL, while its task type
     * spells out COMMONSTORAGE_REPLICATION, so the two strings differ by more than their TASK or
     * CHUNK suffix.
     */
    public static final String CHUNK_TYPE_SNAPSHOT = "PROTECTION_SNAPSHOT_CHUNK";
    public static final String CHUNK_TYPE_MAINTENANCE = "VMWARE_PROTECTION_MAINTENANCE_CHUNK";
    public static final String CHUNK_TYPE_GM_CATALOG = "PROTECTION_GM_CATALOG_CHUNK";
    public static final String CHUNK_TYPE_CS_REPL_CATALOG = "PROTECTION_CS_REPL_CATALOG_CHUNK";
    /** Executor bean names */
    public static final String PROTECTION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "protectionResolveChunkExecutor";
    /**
     * Snapshot and catalog executors come in SC and Native variants, each with its own bean name.
     * Each value has to equal the name its bean is registered under, letter case included.
     */
    public static final String PROTECTION_SNAPSHOT_CHUNK_EXECUTOR_SC_BEAN_NAME = "protectionSnapshotChunkExecutorSC";
    public static final String PROTECTION_SNAPSHOT_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "protectionSnapshotChunkExecutorNative";
    public static final String VM_PROTECTION_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "vmProtectionMaintenanceChunkExecutor";
    public static final String PROTECTION_CATALOG_CHUNK_EXECUTOR_SC_BEAN_NAME = "protectionCatalogChunkExecutorSC";
    public static final String PROTECTION_GM_CATALOG_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "protectionGMCatalogChunkExecutorNative";
    /** commonStorage Replication beans */
    public static final String PROTECTION_CS_REPL_CATALOG_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "protectionCSReplCatalogChunkExecutorNative"; 
    /**
     * This is a task-level executor, unlike the chunk executors above. The two job executor names
     * that follow differ only by the V20 suffix.
     */
    public static final String PROTECTION_TASK_EXECUTOR_BEAN_NAME = "protectionTaskExecutor";
    /** Job executor bean name used for V20 */
    public static final String PROTECTION_JOB_EXECUTOR_BEAN_NAME_V20 = "protectionJobExecutorV20";
    /** Default job executor bean name */
    public static final String PROTECTION_JOB_EXECUTOR_BEAN_NAME = "protectionJobExecutor";
    /** Worker bean for VM snapshot */
    public static final String VM_SNAPSHOT_WORKER_BEAN = "vmSnapshotWorkerBean";
    /** Worker bean for managing VM / datastore backups */
    public static final String CBT_BACKUP_WORKER_BEAN = "cbtBackupWorkerBean";
    /** Names for the tasks used in the one step job */
    public static final String TASK_NAME_RESOLVE = "Resolve";
    /**
     * These task names are display strings, separate from the TASK_TYPE_* identifiers above, and
     * the two sets cannot be used in place of each other.
     */
    public static final String TASK_NAME_SNAPSHOT = "Snapshot";
    public static final String TASK_NAME_CATALOG = "Catalog";
    public static final String TASK_NAME_JOB_TRIGGER_ASSOC = "JobTriggerCreate";
    /** Name of the one step job used to implement protection policies */
    public static final String ONE_STEP_JOB = "basicOneStepJob";
    /** Status value that indicates the policy completed successfully */
    public static final String POLICY_RESULT_FINISHED = "Completed";
    /** Resources types used for protection VMWare policies **/
    public static final String RESOURCE_TYPE_STORAGE_CONTROLLER = "Storage Controller";
    /**
     * Resource type values keep spaces and capitals, as in "Storage Controller" and "HA Pair", so
     * an equality check has to keep both.
     */
    public static final String RESOURCE_TYPE_VSERVER = "Vserver";
    /**Resource for commonStorage*/
    public static final String RESOURCE_TYPE_CLUSTER = "Cluster";
    public static final String RESOURCE_TYPE_HA_PAIR = "HA Pair";

    /** Keys under POLICY_SPEC_SOURCE used on protection VMWare policies */
    public static final String POLICY_SPEC_SOURCE = "source";
    /**
     * These keys sit inside the object under POLICY_SPEC_SOURCE, not at the top level of the spec.
     * JSON keys are case-sensitive, so "excludeControllers" must be written exactly so.
     */
    public static final String POLICY_SPEC_SOURCE_REGISTRATION_URI = "registration";
    public static final String POLICY_SPEC_SOURCE_PATH = "path";
    /**
     * This has the same value as POLICY_DEF_OPTIONS further down. Both resolve to the key
     * "option", so both name the same field of whatever object they are read from.
     */
    public static final String POLICY_SPEC_SOURCE_OPTION = "option";
    public static final String POLICY_SPEC_SOURCE_EXCLUDE_CONTROLLERS = "excludeControllers";
    
    /**
     * The field names say AGENT, but the keys are "proxyName" and "proxyPort". Renaming a field
     * leaves the key as it is, while changing a value changes which spec field is read.
     */
    public static final String POLICY_SPEC_SOURCE_AGENT_NAME = "proxyName";
    public static final String POLICY_SPEC_SOURCE_AGENT_PORT = "proxyPort";

    /**
     * From here the source keys are all lowercase, such as "concurrentsnapshotsonesx". A spec
     * entry written as "takeSnapshot" would therefore not match "takesnapshot".
     */
    public static final String POLICY_SPEC_SOURCE_BACKUP_DATASTORE = "datastoreBackup";
    public static final String POLICY_SPEC_SOURCE_VMSNAPSHOT = "vmsnapshot";
    public static final String POLICY_SPEC_SOURCE_TAKE_VMSNAPSHOT = "takesnapshot";
    public static final String POLICY_SPEC_SOURCE_INCLUDE_MEMORY = "includememory";
    public static final String POLICY_SPEC_SOURCE_TRUNCATE_APP_LOGS = "truncateapplicationlogs";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY = "consistency";
    public static final String POLICY_SPEC_SOURCE_CONCURRENT_SNAPSHOTS = "concurrentsnapshotsonesx";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VMS = "consistencyvms";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VM_HREF = "href";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VM_METADATA = "metadata";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VM_METADATA_NAME = "name";
    public static final String POLICY_SPEC_SOURCE_SCRIPTVMS = "scriptvms";
    /**
     * The script hook keys and continueScriptsOnError are camelCase, unlike the lowercase keys
     * above. Guest script entries are keyed by "identity" and "script".
     */
    public static final String POLICY_SPEC_SOURCE_SCRIPT_PRE_SNAP = "preSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_POST_SNAP = "postSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_PRE_GUEST_SNAP = "preGuestSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_POST_GUEST_SNAP = "postGuestSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_GUEST_SNAP_IDENTITY = "identity";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_GUEST_SNAP_SCRIPT = "script";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_CONTINUE_SCRIPTS_ON_ERROR = "continueScriptsOnError";

    /**
     * Target datastore type has VMFS as its one defined value, and protocol has iSCSI or FC.
     * Matching is by exact case, so "ISCSI" does not equal POLICY_SPEC_VADP_TARGET_ISCSI under
     * equals.
     */
    public static final String POLICY_SPEC_VADP_TARGET_STORAGE_TYPE = "targetDatastoreType";
    public static final String POLICY_SPEC_VADP_TARGET_VMFS = "VMFS";
    public static final String POLICY_SPEC_VADP_TARGET_PROTOCOL = "protocol";
    public static final String POLICY_SPEC_VADP_TARGET_ISCSI = "iSCSI";
    public static final String POLICY_SPEC_VADP_TARGET_FC = "FC";
    
    /**
     * Key and value are both lowercase, and "vadp" is the only full-copy method defined here.
     */
    public static final String POLICY_SPEC_VADP_FULL_COPY_METHOD = "fullcopymethod";
    public static final String POLICY_SPEC_VADP_FULL_COPY_METHOD_VADP = "vadp";

    /** Protection VMWare policy task properties */
    public static final String TASK_PROPERTY_VCENTER = "VCenter";
    /**
     * Task property keys are display-style labels with spaces and parentheses, such as
     * "Datastore(s)", and are matched as whole strings.
     */
    public static final String TASK_PROPERTY_DATASTORES = "Datastore(s)";
    public static final String TASK_PROPERTY_PROTECTED_VOLS = "Protected Volume(s)";
    public static final String TASK_PROPERTY_SOURCE_SELECTIONS = "Source Selection(s)";
    public static final String TASK_PROPERTY_VMS = "Virtual machine(s)";

    /** Keys for job context data shared between tasks of this policy type */
    public static final String JOB_CONTEXT_CLOUDSTORAGEGATEWAY_PROTECTED_VOLS = "CLOUDSTORAGEGATEWAY_PROTECTED_VOLUMES";
    /**
     * A task reading a job context key sees only what was stored under the identical string. Some
     * values repeat the JOB_CONTEXT_ prefix of their field name and some drop it, as
     * IBM_PROTECTED_VOLUMES does, so the field name does not show the stored key.
     */
    public static final String JOB_CONTEXT_IBM_PROTECTED_VOLS = "IBM_PROTECTED_VOLUMES";
    public static final String JOB_CONTEXT_COMMONSTORAGE_PROTECTED_VOLS = "COMMONSTORAGE_PROTECTED_VOLUMES";
    public static final String JOB_CONTEXT_SKIPSNAPSHOTVOLUME_CATALOGING = "SKIPSNAPSHOT_CATALOGING";
    public static final String JOB_CONTEXT_IBM_VOLS_TO_PROTECT = "JOB_CONTEXT_IBM_VOLS_TO_PROTECT";
    public static final String JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT = "JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT";
    public static final String JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT="JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT";
    public static final String JOB_CONTEXT_SOURCE_SELECTIONS = "SOURCE_SELECTIONS";
    public static final String JOB_CONTEXT_ESX_HOSTS = "ESX_HOSTS";
    public static final String JOB_CONTEXT_SOURCE_SELECTION_PATHS = "SOURCE_SELECTION_PATHS";
    public static final String JOB_CONTEXT_SOURCE_DATASTORES = "SOURCE_DATASTORES";
    public static final String JOB_CONTEXT_PROTECTION_INFO = "PROTECTION_INFO";
    public static final String JOB_CONTEXT_VMS_NOT_IN_POLICY = "VMS_NOT_IN_POLICY";
    public static final String JOB_CONTEXT_DATASTORES_NOT_IN_POLICY = "DATASTORES_NOT_IN_POLICY";
    public static final String JOB_CONTEXT_POLICY_SPEC = "POLICY_SPEC";
    public static final String JOB_CONTEXT_IBM_NODES_TO_CATALOG = "IBM_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_COMMONSTORAGE_NODES_TO_CATALOG = "COMMONSTORAGE_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_CLOUDSTORAGEGATEWAY_NODES_TO_CATALOG = "CLOUDSTORAGEGATEWAY_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_VSERVERS_TO_CATALOG = "VSERVERS_TO_CATALOG";
    public static final String JOB_CONTEXT_SNAPSHOT_TASK_STATUS = "JOB_CONTEXT_SNAPSHOT_TASK_STATUS";
    public static final String JOB_CONTEXT_STATUS_UPDATER = "STATUS_UPDATER";
    public static final String JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS = "JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS";
    /**
     * The field name spells out COMMONSTORAGE_REPLICATION, but the key itself is the abbreviated
     * JOB_CONTEXT_CS_REPL_TARGET_SYSTEMS.
     */
    public static final String JOB_CONTEXT_COMMONSTORAGE_REPLICATION_TARGET_SYSTEMS= "JOB_CONTEXT_CS_REPL_TARGET_SYSTEMS";
    public static final String JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL = "JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL";

    /** Catalog objects in Policy */
    public static final String CATALOG_PROVIDER = "catalogProvider";
    /**
     * The resource type names are single lowercase words. "datastorecluster" is one word with no
     * separator.
     */
    public static final String VIEW_VM = "vmView";
    public static final String RESTYPE_VSPHERE = "vsphere";
    public static final String REST_TYPE_DC = "datacenter";
    public static final String REST_TYPE_DS = "datastore";
	public static final String REST_TYPE_DSC = "datastorecluster";
    public static final String REST_TYPE_FOLDER = "folder";
	   public static final String RESTYPE_VAPP = "vapp";

    public static final String POLICY_SPEC_SOURCE_ID = "id";
    /**
     * Catalog labels such as "Total VirtualMachines" are human-readable text. Rewording one
     * changes the exact string that has to match wherever it is used as a key.
     */
    public static final String CATALOG_SELECTED_VCENTER = "Cataloging Selected vCenter";
    public static final String CATALOG_SELECTED_DC = "Cataloging Selected Datacenter";
    public static final String CATALOG_SELECTED_VM = "Cataloging Selected Virtual Machine";
    public static final String CATALOG_SELECTED_FOLDER = "Cataloging Selected Folder";
    public static final String CATALOG_SELECTED_VAPP = "Cataloging Selected vApp";
    public static final String CATALOG_CURRENT_OP = "Current Operation";
    public static final String CATALOG_TOTAL_DATACENTERS = "Total Datacenters";
    public static final String CATALOG_TOTAL_VSPHERE = "Total vSpheres";
    public static final String CATALOG_TOTAL_FOLDER = "Total Folders";
    public static final String CATALOG_TOTAL_VM = "Total VirtualMachines";
    public static final String CATALOG_TOTAL_VAPPS = "Total VirtualApps";
    public static final String CATALOG_TOTAL_RPS = "Total Recoverable Objects";

    public static final String POLICY_DEF_OPTIONS = "option";
    public static final String DATASTORE_READ_ONLY = "readOnly"; 
    public static final String DATASTORE_READ_WRITE = "readWrite";
    public static final String DATASTORE_NOT_MOUNTED = "";
    /**
     * "datastore" is both this backup method value and REST_TYPE_DS, so the string alone does not
     * tell which of the two meanings applies.
     */
    public static final String BACKUP_METHOD_VM = "vm";
    public static final String BACKUP_METHOD_DATASTORE = "datastore";


    /**char used between policy name and policy ID in snapshot names*/
    public static final String POLICY_NAME_ID_SEPARATOR = "_";
    /**policy names containing these chars will be changed at runtime*/
    public static final String POLICY_NAME_REPLACE_REGEX = "(\\s)|(\\-)";
    /**policy names containing these chars (POLICY_NAME_REPLACE_REGEX) will be changed to this before used in snapshot names*/
    public static final String POLICY_NAME_REPLACE_WITH = "_";
    /**snapshot provider values*/
    public static final String SNAPSHOT_PROVIDER_SNAPCREATOR = "snapcreator";
    
    /**
     * METADATA_PATH_RECORD_SEPARATOR and URL_PATH_SEPARATOR share this "/" value. Splitting a
     * record such as "dc:east" on the key-value separator ":" gives the key dc and the value east.
     */
    public static final String VCENTER_PATH_SEPARATER = "/";
    public static final String METADATA_PATH_RECORD_SEPARATOR = "/";
    public static final String METADATA_PATH_KEY_VALUE_SEPARATOR = ":";
    /**
     * This is a regex: the Java string is a backslash followed by a dot, which String.split treats
     * as a literal dot, so "a.b.c" splits into a, b and c. An unescaped "." would match every
     * character and leave an empty array.
     */
    public static final String METADATA_PATH_FIELD_SEPARATOR = "\\.";
	public static final String URL_PATH_SEPARATOR = "/";
	
	/**
	 * Vendor and storage names are uppercase, so an equals check succeeds only with the same case:
	 * "Pure" does not equal STORAGE_VENDOR_PURE.
	 */
	public static final String STORAGE_VENDOR_AMAZON = "AMAZON";
	public static final String STORAGE_VENDOR_PURE = "PURE";
    public static final String STORAGE_NAME_IBM = "IBM";

	/** Keys for the JSON policy spec */
	public static final String POLICY_SPEC_SUBPOLICY = "subpolicy";
	public static final String POLICY_SPEC_SCHEDULE = "schedule";
    /**
     * Both suffixes begin with "/", so appending one to a base that already ends in a slash gives
     * "//api/endeavour/trigger".
     */
    public static final String TRIGGER_SUFFIX = "/api/endeavour/trigger";
    public static final String JM_SUFFIX = "/api/endeavour/job";
    public static final String POLICY_SPEC_SOURCE_SPEC = "spec";
    /** Values for the policy type within the job/policy spec */
    public static final String LIFECYCLE = "LIFECYCLE";
    /**
     * This has the same value "VAULT" as POLICY_SUB_TYPE_VAULT, so a value equal to one also
     * equals the other.
     */
    public static final String VAULT_SUBPOLICY = "VAULT";
    /** Job/policy context keys for passing data between services */
    public static final String SOURCE_OBJECT_ENTRY = "SOURCE_ID";
    /**
     * SOURCE_OBJECT_ENTRY is stored under "SOURCE_ID", not under a string matching its field name.
     */
    public static final String REPLICATION_TYPE = "REPLICATION_TYPE";
    public static final String SOURCE_OBJECTS = "SOURCE_OBJECTS";
    /** Policy spec key for the view */
    public static final String POLICY_SPEC_VIEW = "view";
    /** Policy subtypes for protection VMWare */
    public static final String POLICY_SUB_TYPE_VMCOPY = "VMCOPY";
    public static final String POLICY_SUB_TYPE_HYBRID = "HYBRID";
    public static final String POLICY_SUB_TYPE_MIRROR = "MIRROR";
    public static final String POLICY_SUB_TYPE_REPLICATION = "REPLICATION";
    public static final String POLICY_SUB_TYPE_VAULT = "VAULT";
    /** Policy setting for how the VMWare datastores are being viewed in the policy information */
    public static final String POLICY_SPEC_DATASTORE_VIEW = "vspherestorageview";
    /** Policy setting to determine whether or not to skip readOnly datastores */
    public static final String POLICY_SPEC_SKIP_READONLY_DATASTORES = "skipreadonlydatastores";

    //IA disable
    public static final String POLICY_SPEC_SKIP_IA_MOUNTS = "skipIAMounts";

    //To disable System policy 
    public static final String POLICY_SPEC_DISABLE_SYSTEM_POLICY = "disablesystemsnapshotpolicy"; 

    /*
     * Policy setting for the snapshot label
     */
    public static final String POLICY_SPEC_SNAPSHOT_LABEL = "label";
    public static final String POLICY_SPEC_SKIP_UNSUPPORTED_VMS = "skipunsupportedvms";

    /*
     * Values for the backup status of a CBT enabled backup
     */
    public static final String CBT_BACKUP_STATUS_RUNNING = "running";
    /**
     * Status values are lowercase and compared by exact string, so "Complete" would not match
     * CBT_BACKUP_STATUS_COMPLETE.
     */
    public static final String CBT_BACKUP_STATUS_COMPLETE = "complete";
    public static final String CBT_BACKUP_STATUS_FAILED = "failed";
    public static final String CBT_BACKUP_STATUS_PENDING = "pending";

    /*
     * Percentage complete for the main items of protection vmware
     */
    public static final int PERCENTAGE_COMPLETE_AFTER_BACKUPS = 60;
    /**
     * The four progress steps, 60, 25, 10 and 5, add up to 100. If they are added together as a
     * job passes each stage, the total ends at 100, and raising one step without lowering another
     * would push the total past it.
     */
    public static final int PERCENTAGE_COMPLETE_AFTER_RESOLVING_DATASTORES = 25;
    public static final int PERCENTAGE_COMPLETE_AFTER_GETTING_DATASTORES_STORAGES = 10;
    public static final int PERCENTAGE_COMPLETE_AFTER_GETTING_VMS_AND_DATASTORES = 5;

    //Bean names of the handlers for each target datastore type
    public static final String DATASTORE_HANDLER_IBM_ISCSI_BEAN_NAME = "cbtTargetDatastoreHandlerIbmIScsi";
    /**
     * Each handler bean pairs a vendor with a protocol: IBM and Pure each have an iSCSI and a
     * fiber channel handler, and the AWS storage gateway has one handler.
     */
    public static final String DATASTORE_HANDLER_PURE_ISCSI_BEAN_NAME = "cbtTargetDatastoreHandlerPureIScsi";
    public static final String DATASTORE_HANDLER_IBM_FC_BEAN_NAME = "cbtTargetDatastoreHandlerIbmFiberChannel";
    public static final String DATASTORE_HANDLER_PURE_FC_BEAN_NAME = "cbtTargetDatastoreHandlerPureFiberChannel";
    public static final String DATASTORE_HANDLER_AWS_STORAGEGATEWAY_BEAN_NAME = "cbtTargetDatastoreHandlerAWSStorageGateway";

    // VM guest credential types
    public static final String VM_CREDENTIALS_TYPE_SYSTEM = "SYSTEM";
    /**
     * Credential types are uppercase codes. VM_GUEST_64_BIT is the hyphenated "64-BIT" and has to
     * be compared with its hyphen.
     */
    public static final String VM_CREDENTIALS_TYPE_SQL    = "SQL";
    public static final String VM_CREDENTIALS_TYPE_EXCH   = "EXCH";
    public static final String VM_GUEST_64_BIT            = "64-BIT";

    //Minimum supported VM hardware version
    public static final int MINIMUM_VM_HARDWARE_VERSION = 7;
    }
