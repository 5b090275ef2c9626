/*
 * Gathers the string and int literals that the service-provider code shares. They cover key names
 * read from SLA policy specs (subpolicies, sources, triggers, options, retention), policy and
 * subpolicy type codes with their display labels, and job parameter and job context keys. They
 * also cover REST path suffixes and full URLs to a fixed local host and port, JSON filter
 * templates, post-script states with command replacement tokens, and storage, vendor and VM-mode
 * literals. Every member is a public static final field and there is no method or mutable state,
 * so nothing here depends on call order. Many values are shared by several constants, and an
 * equality check cannot tell those constants apart.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

/**
 * Each String and int field here is initialized with a compile-time constant expression, so Java
 * copies its value into every class that reads it. After changing a value, recompile every user of
 * this class, not just this file.
 */
public class ServiceProviderConstants {
    
    //SLA policy level literals - related to subpolicy
    public static final String POLICY_SPEC_SUBPOLICY = "subpolicy";
    /**
     * Holds the same "source" text as POLICY_SPEC_SOURCE, so either constant matches the same spec
     * key.
     */
    public static final String POLICY_SPEC_SOURCE_SPEC = "source";
    /**
     * "option" is also the value of POLICY_SPEC_TARGET_OPTION and POLICY_DEF_OPTIONS; all three
     * read the same key.
     */
    public static final String POLICY_SPEC_SOURCE_OPTION = "option";
    public static final String POLICY_SPEC_SOURCE_PRIMARY = "primarysource";
    public static final String POLICY_SPEC_TRIGGER = "trigger";
    /**
     * Shares the text "type" with POLICY_SPEC_TYPE, so a trigger's type key and a spec's type key
     * are spelled the same.
     */
    public static final String POLICY_SPEC_TRIGGER_TYPE = "type";
    public static final String POLICY_SPEC_TRIGGER_TYPE_SCHEDULE = "schedule";
    public static final String POLICY_SPEC_TRIGGER_TYPE_EVENT = "event";
    /**
     * Same text as POLICY_SPEC_PROPERTIES; either one reaches the same "properties" key.
     */
    public static final String POLICY_SPEC_TRIGGER_PROPERTIES = "properties";
    public static final String POLICY_SPEC_TRIGGER_TYPE_RUNAFTERPARENT = "runafterparent";
    /**
     * Equal to POLICY_SPEC_SOURCE_NAME, so source names and spec names use one key.
     */
    public static final String POLICY_SPEC_NAME = "name";
    public static final String POLICY_DUPLICATE = "duplicate";
    public static final String POLICY_ACTION = "action";
    public static final String POLICY_SPEC_APP_TYPE = "applicationtype";

    
    /**
     * "id" is also held by POLICY_SPEC_ID and POLICY_SPEC_RESOURCE_ID. It differs from
     * POLICY_SPEC_SUBPOLICY_ID_TASKCONTEXT ("subpolicyId") and TRIGGER_METADATA_SUBPOLICY_ID
     * ("subpolicy_id"), and those three spellings do not match each other.
     */
    public static final String POLICY_SPEC_SUBPOLICYID = "id";
    public static final String POLICY_SPEC_TYPE = "type";
    public static final String POLICY_SPEC_SOURCE = "source";
    public static final String POLICY_SPEC_SUB_TYPE = "subtype";
    public static final String POLICY_SPEC_SPEC = "spec";
    public static final String POLICY_SPEC_DEST_SPEC = "destination";
    
    /**
     * The incremental key below is this text with "incr" in front. A prefix check such as
     * startsWith on this value does not match it, but a contains or endsWith check does.
     */
    public static final String POLICY_SPEC_FC_DEST_SPEC = "fcdestination";
    public static final String POLICY_SPEC_INC_FC_DEST_SPEC = "incrfcdestination";
    
    public static final String POLICY_SPEC_PROPERTIES = "properties";
    
    /**
     * Mixed case, and String.equals is case-sensitive, so "resourcetype" would not match. The same
     * text appears in POLICY_SPEC_SOURCE_RESOURCE_TYPE and POLICY_SPEC_OPTION_RESOUCETYPE.
     */
    public static final String POLICY_SPEC_RESOURCE_TYPE = "resourceType";
    public static final String POLICY_SPEC_VSERVER_ID = "vserverId";
    
    /**
     * Lowercase "pure" is not equal to STORAGE_VENDOR_PURE or POLICY_SUB_TYPE_PURE ("PURE") under
     * equals; only equalsIgnoreCase treats them as the same.
     */
    public static final String RESOURCE_TYPE_PURE = "pure";
    
    public static final String RESOURCE_TYPE_VOLUME = "volume";
    /**
     * "href" is repeated in POLICY_SPEC_SOURCE_URI and POLICY_SPEC_URI.
     */
    public static final String POLICY_SPEC_HREF = "href";
    public static final String POLICY_SPEC_INCLUDE = "include";
    public static final String POLICY_SPEC_ID = "id";
    /**
     * STORAGE_WORKFLOW_NAME and STORAGE_WORKFLOW_ID below add "name" and "id" to this text, which
     * keeps the three keys distinct.
     */
    public static final String POLICY_SPEC_STORAGE_WORKFLOW = "storageworkflow";
    public static final String POLICY_SPEC_RPO_OPTION = "rpo";
    public static final String STORAGE_WORKFLOW_NAME = "storageworkflowname";
    public static final String STORAGE_WORKFLOW_ID = "storageworkflowid";
    public static final String SOURCE_SPEC_RESOLVER = "sourceSpecResolver";
    
    /**
     * The view values "lun" and "filesystem" below equal RESOURCE_TYPE_LUN and
     * RESOURCE_TYPE_FILESYSTEM, so a view string and a resource type string compare equal.
     */
    public static final String POLICY_SPEC_VIEW = "view";
    public static final String VIEW_LUN = "lun";
    public static final String VIEW_FILESYSTEM = "filesystem";
    /**
     * "appserver" and "vm" also appear as REST_TYPE_APPSERVER and REST_TYPE_VM.
     * SERVER_TYPE_VIRTUAL is the different word "virtual".
     */
    public static final String SERVER_TYPE_APP_SERVER = "appserver";
    public static final String SERVER_TYPE_VIRTUAL_MACHINE = "vm";
    public static final String SERVER_TYPE_VIRTUAL = "virtual";
    
    public static final String POLICY_SPEC_MOUNTPOINT = "mountpoint";
    
    public static final String SERVER_TYPE_PHYSICAL = "physical";
    
    //Service provider specific spp server URLs
    public static final String TRIGGER_SUFFIX = "/api/endeavour/trigger"; 
    /**
     * This suffix has no trailing slash and the two below have one. So JM_SUFFIX + "/" + "1001"
     * gives a job path, while VSPHERE_PROV_SUFFIX + "vm" needs no added slash.
     */
    public static final String JM_SUFFIX = "/api/endeavour/job";
    public static final String VSPHERE_PROV_SUFFIX = "/api/vsphere/";
    public static final String APPSERVER_SUFFIX = "/api/appserver/";  
    
    //Subpolicy literals
    public static final String SUBPOLICY_NAME = "subpolicyName";
    /**
     * Differs from SUBPOLICY_TYPE only in the capital P. Under equals they are two separate keys,
     * and a map can hold both at once.
     */
    public static final String SUBPOLICYTYPE_CASE_SENSITIVE = "subPolicyType";
    public static final String SUBPOLICY_TYPE = "subpolicyType";
    /**
     * Underscore form of a subpolicy name key. It is not equal to SUBPOLICY_NAME
     * ("subpolicyName").
     */
    public static final String SUBPOLICY_NAME2 = "subpolicy_name";
    public static final String SUBPOLICY_SUBTYPE = "subpolicySubType";
    public static final String SCHED_ACTIVATION_DATE = "activateDate"; 
    
    //Option literals
    public static final String OPTION_LABEL = "label";
    public static final String OPTION_FLASHCOPYPREFIX  = "flashcopyprefix";
    /**
     * Option key text is all lowercase; a lookup must use this exact spelling.
     */
    public static final String OPTION_VMCOPY_TARGET_VOLUMEPREFIX = "vmcopyptargetvolumeprefix";
    //Retention
    public static final String OPTION_RETENTION = "retention";
    public static final String OPTION_RETENTION_AGE = "age";
    /**
     * The key text is "numsnapshots", which POLICY_SPEC_SOURCE_NUMBER_OF_SNAPSHOTS also holds,
     * just as OPTION_RETENTION_AGE matches POLICY_SPEC_SOURCE_AGE_DAYS.
     */
    public static final String OPTION_RETENTION_NUMINSTANCES = "numsnapshots";
    //Disable system snapshot
    public static final String OPTION_DISABLESYSTEMSNAPSHOT = "disablesystemsnapshotpolicy";
	public static final String OPTION_NOTIFICATION= "notification";

    public static final String OPTION_SKIPOFFLINE_VOLUMES = "skipofflinevolumes";
    public static final String OPTION_DISABLE_SPACE_RESERVATION = "disablesnapreserve";
    public static final String OPTION_OVERALLOCPERCENTAGEFORVOLUME = "overallocpercentageforvolume";
    public static final String OPTION_TARGETFREESPACEWARNPERCENTAGE = "targetfreespacewarnpercentage";
    public static final String OPTION_TARGETFREESPACEERRORPERCENTAGE = "targetfreespaceerrorpercentage";
    public static final String OPTION_THROTTLE = "throttle";
    public static final String OPTION_MAXTASKS  = "maxtasks";
    public static final String OPTION_VOLUME_LABEL = "volumelabel";
    /**
     * These two keys use camel case, unlike the lowercase option keys around them, and they differ
     * from each other only after "cyclePeriod".
     */
    public static final String OPTION_GMCV_CYCLEPERIOD = "cyclePeriodSeconds";
    public static final String OPTION_REPL_CYCLEPERIOD = "cyclePeriods";
    public static final String OPTION_ACCESS_TYPE = "accesstype";
    
    
    
    //Policy task types
    public static final String POLICY_TYPE_SNAPSHOT = "SNAPSHOT";
    public static final String POLICY_TYPE_VMCOPY = "VMCOPY";
    public static final String POLICY_TYPE_BACKUP = "BACKUP";
    public static final String POLICY_TYPE_LOG_BACKUP = "LOGBACKUP";
    public static final String POLICY_TYPE_REPLICATION = "REPLICATION";
    public static final String POLICY_TYPE_MIRROR = "MIRROR";
    public static final String POLICY_TYPE_SPPOFFLOAD = "SPPOFFLOAD";
    public static final String POLICY_TYPE_SPPARCHIVE = "SPPARCHIVE";
    public static final String POLICY_TYPE_VAULT = "VAULT";
    /**
     * "SP" differs in case from STORAGE_OSSM ("sp"), so equals treats them as different.
     */
    public static final String POLICY_TYPE_SPECTRUM_PROTECT = "SP";
    
    public static final String OPTION_SKIPUNSUPPORTED_VOLUMES = "skipunsupportedvolumes";
    public static final String SNAPSHOT_NAME_PREX = "spp";
    public static final String SNAPSHOT_NAME_SEPARATOR = "_";
    /**
     * Built from the two constants above: "spp" + "_" + "log" gives "spp_log". Changing
     * SNAPSHOT_NAME_PREX or SNAPSHOT_NAME_SEPARATOR changes this value too.
     */
    public static final String SNAPSHOT_BASE_LOGBACKUP_NAME_PREFIX = SNAPSHOT_NAME_PREX + SNAPSHOT_NAME_SEPARATOR + "log";
    
    /**
     * VMCOPY and BACKUP both map to "Backup". A display label therefore cannot be turned back into
     * one policy type.
     */
    public static final String POLICY_TYPE_VMCOPY_DISPLAY_NAME = "Backup";
    public static final String POLICY_TYPE_BACKUP_DISPLAY_NAME = "Backup";
    public static final String POLICY_TYPE_SNAPSHOT_DISPLAY_NAME = "Snapshot";
    public static final String POLICY_TYPE_OBJECT_STORAGE_DISPLAY_NAME = "Backup to object storage";
    public static final String POLICY_TYPE_SPPOFFLOAD_DISPLAY_NAME = "Copy";
    public static final String POLICY_TYPE_SPPARCHIVE_DISPLAY_NAME = "Archive";
    public static final String POLICY_TYPE_REPLICATION_DISPLAY_NAME = "Replicate";
    public static final String POLICY_TYPE_SPECTRUM_PROTECT_DISPLAY_NAME = "IBM Spectrum Protect Offload";
    
    //property name structure
    public static final String PROPERTY_OPTION_SNAPSHOT_LABEL =  "OPTION_SNAPSHOT_LABEL";
    public static final String  PROPERTY_OPTION_SNAPSHOT_NAME =  "OPTION_SNAPSHOT_NAME";
    public static final String  PROPERTY_OPTION_RETENTION_AGE = "OPTION_RETENTION_AGE";
    public static final String PROPERTY_OPTION_RETENTION_INSTANCES = "OPTION_RETENTION_INSTANCES";
    public static final String PROPERTY_OPTION_DISABLE_SYSTEM_SNAPSHOTS = "OPTION_DISABLE_SYSTEM_SNAPSHOTS";
    public static final String PROPERTY_OPTION_DISABLE_SKIP_UNSUPPORTED_VOLS = "OPTION_DISABLE_SKIP_UNSUPPORTED_VOLS";
    public static final String PROPERTY_OPTION_SKIP_OFFLINE_VOLS = "OPTION_SKIP_OFFLINE_VOLS";
    public static final String PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER = "PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER";
    public static final String PROPERTY_NAME_REPL_PROGRESS_UPDATER = "PROPERTY_NAME_REPL_PROGRESS_UPDATER";
    public static final String PROPERTY_NAME_COMMONSTORAGE_REPLICATION_PROGRESS_UPDATER = "PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER";
    public static final String PROPERTY_NAME_VM_SNAPSHOT_PROTECTION_PROGRESS_UPDATER = "PROPERTY_NAME_VM_SNAPSHOT_PROTECTION_PROGRESS_UPDATER"; 

    //Job parameter names
    public static final String REQUEST_USERNAME = "request_username";
    /**
     * Same text as PARAMETER_CATALOGCOMPLETEDOBJECTS; both reach one parameter.
     */
    public static final String JOB_CANCEL_PARAM_CATALOG_COMPLETED_OBJECTS = "catalogCompletedObjects";
    /**
     * From here to RESUME_EXECUTION each key's text equals its constant name.
     */
    public static final String JOB_CANCEL_REQUESTED = "JOB_CANCEL_REQUESTED";
    public static final String JOB_STOP_REQUESTED = "JOB_STOP_REQUESTED";
    public static final String JOB_STATUS_FAILED = "JOB_STATUS_FAILED";
    public static final String TASK_COMPLETION_STATUS = "TASK_COMPLETION_STATUS";
    public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
    public static final String TASK_STATUS_PARTIAL_REASON_MESSAGES = "TASK_STATUS_PARTIAL_REASON_MESSAGES";
    public static final String RESUME_EXECUTION = "RESUME_EXECUTION";
    
    
    public static final String POLICY_SPEC_TARGET = "target";
    public static final String POLICY_SPEC_TARGET_OPTION = "option";
    public static final String POLICY_SPEC_RESOURCE = "resource";
    public static final String RESOURCE_TYPE_VSERVER = "vserver";
    public static final String RESOURCE_TYPE_CLUSTER = "Cluster";
    /**
     * Declared as Object although it holds a String. Assigning it to a String variable needs a
     * cast, and equals still compares the text "aggregate".
     */
    public static final Object RESOURCE_TYPE_AGGREAGTE = "aggregate";
    /**
     * Capitalized "Cluster", same as RESOURCE_TYPE_CLUSTER. A lowercase "cluster" does not match
     * it under equals.
     */
    public static final String NODE_TYPE_CLUSTER = "Cluster";
    
    //error messages
    public static final String VADP_TARGET_QUOTA_EXCEEDED = "VADP_TARGET_QUOTA_EXCEEDED";
    /**
     * "final static" and "static final" mean the same in Java; order of modifiers has no effect.
     */
    public final static String PARAMETER_REPLICATION_SRC_VOLUME_PK = "REPLICATION_SOURCE_VOLUME_PK";
    public final static String PARAMETER_REPLICATION_RESOURCE_URL = "REPLICATION_RESOURCE_URL";
    
    /**
     * Same text as SUBPOLICY_TYPE and SUBPOLICY_NAME above. Likewise POLICY_SPEC_SUBPOLICY_SUBTYPE
     * further down equals SUBPOLICY_SUBTYPE.
     */
    public static final String POLICY_SPEC_SUBPOLICY_TYPE = "subpolicyType";
    public static final String POLICY_SPEC_SUBPOLICY_NAME = "subpolicyName";
    public static final String POLICY_SPEC_SUBPOLICY_ID_TASKCONTEXT = "subpolicyId";
    public static final String OPTION_EFFICENCY = "efficiency";
    public static final String RESPONSE_LINKS = "links";
    public static final String VSERVER_LINK = "vservers";
    public static final String SCHED_CATEGORY = "category";
    public static final String CATALOG_PROVIDER = "catalogProvider";

    //To store JobHelper object as parameter
    public static final String JOB_HELPER = "JOB_HELPER";
    public static final String SWF_HELPER = "SWF_HELPER";
    public static final String JOB_STATISTICS = "JOB_STATISTICS";
    
    /**
     * Lowercase action ids pair with the capitalized titles that follow. The prompts are separate
     * display labels, one of which contains a space.
     */
    public static final String JOBACTION_START = "start";
    public static final String JOBACTION_TITLE_START = "Start";
    public static final String JOBACTION_CANCEL = "cancel";
    public static final String JOBACTION_TITLE_CANCEL = "Cancel";
    public static final String JOBACTION_PROMPT_SUBPOLICY = "Subpolicy";
    public static final String JOBACTION_PROMPT_STORAGEWF = "SLA Policy";
    public static final String JOBACTION_PROMPT_OPTIONS = "Options";
	/**
	 * Three sub-action values. Comparisons with them are case-sensitive.
	 */
	public static final String JOBSUBACTION_RERUN = "rerun";
	public static final String JOBSUBACTION_ADHOC = "adhoc";
	public static final String JOBSUBACTION_REGULAR = "regular";
    public static final String PARAMETER_ACTIONNAME = "actionname";
	public static final String PARAMETER_SUBACTION = "subaction";

    public static final String PARAMETER_CATALOGCOMPLETEDOBJECTS = "catalogCompletedObjects";
    public static final String POLICY_SPEC_SOURCE_INCLUDE = "include";
    public static final String POLICY_SPEC_SOURCE_METADATA = "metadata";
    public static final String POLICY_SPEC_SOURCE_URI = "href";
    public static final String POLICY_SPEC_SOURCE_NAME = "name";
    public static final String POLICY_SPEC_SOURCE_RESOURCE_TYPE = "resourceType";


    public static final String REST_TYPE_VM = "vm";
    public static final String REST_TYPE_APPSERVER = "appserver";
    public static final String POLICY_SPEC_URI = "href";
    public static final String POLICY_SPEC_RESOURCE_ID = "id";
	/**
	 * Both policy URLs use the same host and path. The second one already carries a query string,
	 * so any further parameter must be joined with "&" rather than "?".
	 */
	public static final String ALL_POLICIES_URL = "http://localhost:8082/api/endeavour/policy";
    public static final String ALL_DELETED_POLICIES_URL = "http://localhost:8082/api/endeavour/policy?logicalDelete=true";
    
    /**
     * Has no query string. Adding PAGE_SIZE_PARAMETER needs a "?" first, giving the base URL + "?"
     * + "pageSize=200".
     */
    public static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";
    /**
     * Bare name=value pair with no leading separator; the caller supplies "?" or "&". The page
     * size is fixed at 200.
     */
    public static final String PAGE_SIZE_PARAMETER = "pageSize=200";
    public static final String POLICY_ID_PROPERTY = "policyId";
    public static final String JOB_ID_PROPERTY = "jobId";
    public static final String JOBSESSION_FILTER_NAME = "filter";
    public static final String PROPERTY_NAME = "PROPERTY_NAME";
    public static final String PROPERTY_VALUE = "PROPERTY_VALUE";
	/**
	 * JSON filter array whose property and value fields contain the exact text held by
	 * PROPERTY_NAME and PROPERTY_VALUE. If those texts are replaced with "policyId" and "42", the
	 * result is [{"property":"policyId","op":"=","value":"42"}], with the value left quoted as a
	 * string.
	 */
	public static final String JOBSESSION_FILTER_VALUE = "[{\"property\":\"PROPERTY_NAME\",\"op\":\"=\",\"value\":\"PROPERTY_VALUE\"}]";
    /**
     * Starts with "?", so it fits only a URL that has no query string yet.
     */
    public static final String PURGE_ACTION_PARAMTER = "?action=purge";
	public static final String SUBPOLICY_LABEL = "subpolicylabel";
	public static final String CLEANUP_TASK_STATUS = "CLEANUP_TASK_STATUS";
	public static final String JOB_SESSION_ID_PARAM_VALUE = "JOB_SESSION_ID_PARAM_VALUE";
	/**
	 * Ends in "filter=", so the filter text is appended directly after it.
	 */
	public static final String CLEANUP_SEARCHINDEX_URL = "http://localhost:8082/api/endeavour/search?filter=";
	/**
	 * Unlike the job-session template, the value here is not wrapped in quotes. Replacing
	 * JOB_SESSION_ID_PARAM_VALUE with 1700 yields "value":1700, a bare JSON number.
	 */
	public static final String CLEANUP_SEARCHINDEX_FILTER_VALUE = "[{\"property\":\"catalogTime\",\"op\":\"=\",\"value\":JOB_SESSION_ID_PARAM_VALUE}]";
    
    //Resource types 
    public static final String PROTECTION_POLICY_STORAGE = "protectionPolicyStorage";
    
    //Task type keys
    public static final String TASK_TYPE_STORAGE_REPLICATION = "STORAGE_REPLICATION_TASK";
	public static final String POLICY_SPEC_SUBPOLICY_SUBTYPE = "subpolicySubType";
	
	/**
	 * Object-typed like RESOURCE_TYPE_AGGREAGTE. Its text "resourcepool" is not equal to
	 * RESOURCE_TYPE_POOL ("pool").
	 */
	public static final Object RESOURCE_TYPE_STORAGEPOOL = "resourcepool";
    
    // Volume skip options
    public static final String OPTION_SKIPFCTARGET_VOLUMES = "skipflashcopytargets";
    public static final String OPTION_SKIP_GMCV_VOLUMES = "skipgmcvsourcevolumes";
    public static final String OPTION_KEEP_SOURCE_VOL_NAME = "keepsourcevolumename";

    //View Type
    public static final String RESOURCE_TYPE_LUN = "lun";
	public static final String RESOURCE_TYPE_FILESYSTEM = "filesystem";
	public static final String RESOURCE_TYPE_POOL = "pool";
    
	/**
	 * The task name contains spaces and parentheses. The task type is an uppercase underscore key,
	 * and the two are different strings.
	 */
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	public static final String TASK_NAME_EXECUTE = "Execute (Script)";
	public static final String TASK_TYPE_EXECUTE = "SCRIPT1_EXECUTE_TASK";
	public static final String PRAMETER_SCRIPT_INDEX = "ScriptIndex";
	public static final String RESOLVE_JOB_TASK = "RESOLVE_JOB_TASK";
	public static final String RESOLVE_JOB_TASK_NOP = "RESOLVE_JOB_TASK_NOP";
	public static final String SKIP_JOB_POSTSCRIPT = "SKIP_JOB_POSTSCRIPT";

	public static final String JOB_POSTSCRIPT_STATE = "JOB_POSTSCRIPT_STATE";
	public static final String JOB_POSTSCRIPT_STATUS = "JOB_POSTSCRIPT_STATUS";
	public static final String JOB_POSTSCRIPT_VOLUMES = "JOB_POSTSCRIPT_VOLUMES";
	/**
	 * Each token is wrapped in underscores. A text search for one token cannot hit inside another:
	 * "_STATE_" does not occur within "_STATUS_".
	 */
	public static final String CMD_PARM_REPLACE_STATE = "_STATE_";
	public static final String CMD_PARM_REPLACE_STATUS = "_STATUS_";
	public static final String CMD_PARM_REPLACE_VOLUMES = "_VOLUMES_";
	public static final String CMD_PARM_REPLACE_JOBSESSION_ID = "_JOBSESSION_ID_";
	public static final String CMD_PARM_REPLACE_SUBPOLICY = "_SUBPOLICYTYPE_";
	

	/**
	 * Same pattern as the script task: a spaced display name, an uppercase task type, a chunk type
	 * and a bean name in camel case.
	 */
	public static final String TASK_NAME_PRE_AND_POST_SNAP = "Pre and Post Snap";
	public static final String TASK_TYPE_PRE_AND_POST_SNAP = "PRE_AND_POST_SNAP_TASK";
	public static final String CHUNK_TYPE_PRE_AND_POST_SNAP = "PRE_AND_POST_SNAP_CHUNK";
	public static final String PROTECTION_PRE_AND_POST_SNAP_CHUNK_EXECUTOR_BEAN_NAME = "protectionPreAndPostSnapChunkExecutor";
    

    public static final String RESOLVED_JOB_TASKS  = "RESOLVED_JOB_TASKS";
    public static final String SNAPSHOT_TASK_PROGRESS_COLLECTION_OBJECT = "snapshotTaskProgressCollectionObject";
    
    //VMCOPY options
    public static final String OPTION_TARGET_MAXQUOTASIZE = "maxquotasize";
    public static final String OPTION_TARGET_MAXQUOTANUMBER = "maxquotanumber";
    
    //Job post-script states
    public static final String JOB_POSTSCRIPT_STATE_IA = "IA";
    public static final String JOB_POSTSCRIPT_STATE_IA_END = "IA_END";
    public static final String JOB_POSTSCRIPT_STATE_IA_CANCEL = "IA_CANCEL";
    public static final String JOB_POSTSCRIPT_STATE_IA_PERMANENT = "IA_PERMANENT";
    public static final String JOB_POSTSCRIPT_STATE_IV_TEST = "IV_TEST";
    public static final String JOB_POSTSCRIPT_STATE_IV_TEST_END = "IV_TEST_END";
    public static final String JOB_POSTSCRIPT_STATE_IV_CLONE = "IV_CLONE";
    public static final String JOB_POSTSCRIPT_STATE_IV_PRODUCTION = "IV_PRODUCTION";
    public static final String JOB_POSTSCRIPT_STATE_IV_CANCEL = "IV_CANCEL";
    public static final String JOB_POSTSCRIPT_STATE_RESTORE_VOLUME = "RESTORE_VOLUME";
    public static final String JOB_POSTSCRIPT_STATE_RESTORE_VOLUME_CANCEL = "RESTORE_VOLUME_CANCEL";
    public static final String JOB_POSTSCRIPT_STATE_RESTORE_FILE = "RESTORE_FILE";
    public static final String JOB_POSTSCRIPT_STATE_RESTORE_FILE_CANCEL = "RESTORE_FILE_CANCEL";
    public static final String JOB_POSTSCRIPT_STATE_RESTORE_APP = "RESTORE_APP";
    public static final String JOB_POSTSCRIPT_STATE_RESTORE_APP_CANCEL = "RESTORE_APP_CANCEL";
    //Job post-script status-
    public static final String JOB_POSTSCRIPT_STATUS_SUCCESS = "SUCCESS";
    public static final String JOB_POSTSCRIPT_STATUS_FAILED = "FAILED";
    public static final String JOB_POSTSCRIPT_STATUS_PARTIAL = "PARTIAL";
    public static final String OPTION_ENABLE_CC = "createconsistencygroup";
	/**
	 * "PURE" equals POLICY_SUB_TYPE_PURE, and the vendor name "VMware" uses mixed case.
	 */
	public static final String STORAGE_VENDOR_PURE = "PURE";
	public static final String STORAGE_VENDOR_VMWARE = "VMware" ;
	//Policy sub types
	public static final String POLICY_SUB_TYPE_PURE = "PURE";
	public static final String POLICY_SUB_TYPE_AWS = "AWS";
	public static final String POLICY_SUB_TYPE_SNAPSHOT = "Storage Snapshot";
	public static final String POLICY_SUB_TYPE_CLOUDSTORAGEGATEWAY = "CLOUDSTORAGEGATEWAY";
    
    //Job Context keys
    public static final String JOB_CONTEXT_SWF_POLICY_INFO = "JOB_CONTEXT_SWF_POLICY_INFO";

	
	//SubPolicy Types
	public static final String SNAPSHOT_SUBPOLICY = "SNAPSHOT";
	public static final String MIRROR_SUBPOLICY = "MIRROR";
	public static final String VMCOPY_SUBPOLICY = "VMCOPY";
	public static final String BACKUP_SUBPOLICY = "BACKUP";
	public static final String LOG_BACKUP_SUBPOLICY = "LOGBACKUP";

	public static final String REPLICATION_SUBPOLICY = "REPLICATION";
	public static final String SPPOFFLOAD_SUBPOLICY = "SPPOFFLOAD";
	public static final String SPPARCHIVEOFFLOAD_SUBPOLICY = "SPPARCHIVE";

	public static final String SPECTRUM_PROTECT_SUBPOLICY = "SP";
	
	/**
	 * These spec keys repeat option texts: "retention", "target", "resourceType", "numsnapshots"
	 * and "age" are each defined elsewhere with the same value.
	 */
	public static final String POLICY_SPEC_SOURCE_RETENTION = "retention";
	public static final String POLICY_SPEC_OPTION_TARGET = "target";
	public static final String POLICY_SPEC_OPTION_RESOUCETYPE = "resourceType";
	public static final String POLICY_SPEC_OPTION_RESOUCETYPE_COS = "cos";
	public static final String POLICY_SPEC_SOURCE_NUMBER_OF_SNAPSHOTS = "numsnapshots";
	public static final String POLICY_SPEC_SOURCE_AGE_DAYS = "age";
	
	/**
	 * Ends with "/", so ECX_JOBURL + "1001" forms a job path directly. ALL_JOBURL has no trailing
	 * slash.
	 */
	public static final String ECX_JOBURL = "http://localhost:8082/api/endeavour/job/";
	public static final String OPTION_ENABLE_INCREMENTAL_FLASHCOPY = "enableincrflashcopy";
	public static final String JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES = "JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES";
	public static final String JOB_CONTEXT_REPLICATION_MULTIPLE_REPLICATIONS = "JOB_CONTEXT_REPLICATION_MULTIPLE_REPLICATIONS";
	public static final String JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY = "JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY";
	public static final String JOB_CONTEXT_VM_ROTECTECTION_CONSISTENCY_GROUP_REQUIRED = "JOB_CONTEXT_VM_ROTECTECTION_CONSISTENCY_GROUP_REQUIRED";

	public static final String JOB_CONTEXT_VDISKS_TO_PROTECT_FROM_ANOTHER_POLICY = "JOB_CONTEXT_VDISKS_TO_PROTECT_FROM_ANOTHER_POLICY";
	public static final String JOB_CONTEXT_VMWARE_PROTECTION_RECOVERY_POINT = "JOB_CONTEXT_VMWARE_PROTECTION_RECOVERY_POINT";
	public static final String JOB_CONTEXT_APP_PROTECTION_CATALOG_TASK_PARAMETERS = "JOB_CONTEXT_APP_PROTECTION_CATALOG_TASK_PARAMETERS";
	public static final String JOB_CONTEXT_APP_PROTECTION_REPLICATION_CATALOG_TASK_PARAMETERS = "JOB_CONTEXT_APP_PROTECTION_REPLICATION_CATALOG_TASK_PARAMETERS";
	public static final String JOB_CONTEXT_VMWARE_PROTECTION_NEW_SESSION_ID = "JOB_CONTEXT_VMWARE_PROTECTION_NEW_SESSION_ID";
	public static final String JOB_CONTEXT_VMWARE_REPLICATION_TASK_PARAMETERS = "JOB_CONTEXT_VMWARE_REPLICATION_TASK_PARAMETERS";
	public static final String JOB_CONTEXT_VM_SNAPSHOT_OPTIONS_FROM_ANOTHER_POLICY = "JOB_CONTEXT_VM_SNAPSHOT_OPTIONS_FROM_ANOTHER_POLICY";
	/**
	 * No trailing slash, unlike APPSERVER_SUFFIX.
	 */
	public static final String ECX_APPSERVERS_URL = "http://localhost:8082/api/appserver";

	public static final String POLICY_SPEC_DATA_MASKING = "datamasking";
	/**
	 * Underscore form, distinct from SUBPOLICY_NAME2's stem and from "subpolicyId".
	 */
	public static final String TRIGGER_METADATA_SUBPOLICY_ID = "subpolicy_id";
	public static final String DATAMASKING_RESOLVE_FAILED_DBIDS = "DATAMASKING_RESOLVE_FAILED_DBIDS";
	public static final String DATAMASKING_RESOLVE_FAILED_INSTANCEIDS = "DATAMASKING_RESOLVE_FAILED_INSTANCEIDS";
	public static final String DATAMASKING_RESOLVE_FAILED_INSTANCE_FOR_DBS = "DATAMASKING_RESOLVE_FAILED_INSTANCE_FOR_DBS";
	public static final String POLICY_SPEC_STAGING_ORACLE_HOME = "stagingoraclehome";
	public static final String DATAMASKING_MOUNT_FAILED_LUNS = "DATAMASKING_MOUNT_FAILED_LUNS";
	public static final String POLICY_SPEC_DATA_MASKING_SCRIPT = "maskingscript";
	public static final String POLICY_SPEC_DATA_MASKING_COPYTYPE = "sourcecopy";
	public static final String PARAMETER_REPLICATION_TASKID = "REPLICATION_TASKID";
	public static final String PARAMETER_REPLICATION_SOURCE_NODEID = "SOURCE_NODEID";
	public static final String PARAMETER_REPLICATION_SOURCE_NODENAME = "SOURCE_NODENAME";
	public static final String APPLICATION_CATALOG_RECORDS_SESSIONID = "sessionId";
	public static final String APPLICATION_CATALOG_RECORDS_PROVIDER_NODEID = "providerNodeId";
	public static final String JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS = "JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS";
	public static final String JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS_2REPLICATE = "JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE";
	/**
	 * An int with no unit written in the code; any caller decides how to apply it.
	 */
	public static final int VMWARE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;
	public static final String OPTION_AUTODELETE_SNAPSHOT = "autodelete";
	public static final String PARAMETER_STORAGE_ID = "STORAGE_ID";
	public static final String PARAMETER_STORAGE_TYPE = "STORAGE_TYPE";
	public static final String CG_ENABLED = "CG_ENABLED";
	public static final String VADP_REPLICATION = "VADP_REPLICATION";
	
	//Task Types
	public static final String TASK_TYPE_SNAPSHOT = "STORAGE_SNAPSHOT_TASK";
	public static final String TASK_TYPE_APP_PROTECTION = "APPLICATION_PROTECTION_PROTECTION_TASK";
	public static final String TASK_TYPE_DATAMASKING = "APPLICATION_DATAMASKING_TASK";
	public static final String POLICY_STATUS_STARTED = "Started";
	
	public static final String POLICY_DEF_OPTIONS = "option";
	public static final String POLICY_DEF_OPTIONS_MAXTASKS = "maxtasks";

	public static final int TIMEOUTGM = 30; // Timeout for global mirror
	public static final String POLICY_SPEC_SKIP_IA_MOUNTS = "skipIAMounts";
	public static final String TASK_PROPERTY_SOURCE_NODE_OBJ = "sourceNodeObj";

	/**
	 * Dotted configuration key. The four mode values below are lowercase or camel case and are
	 * compared as written.
	 */
	public static final String SPP_VM_MODE_CONFIG_PARAM = "spp.vm.mode";
	public static final String SPP_VM_MODE_VADP_TARGET = "vadpTarget";
	public static final String SPP_VM_MODE_TEST = "test";
	public static final String SPP_VM_MODE_SP_OFFLOAD = "spoffload";
	public static final String SPP_VM_MODE_APPLIANCE = "appliance";
	/**
	 * Lowercase state words. FAILED here differs from JOB_POSTSCRIPT_STATUS_FAILED only by case.
	 */
	public static final String UNPROTECTED = "unprotected";
	public static final String PROTECTED = "protected";
	public static final String FAILED = "failed";
	public static final String STATE = "state";

	/**
	 * STORAGE_CLOUD and STORAGE_PARTNERTYPE_CLOUD share "cloud". STORAGE_OSSM is "sp" while
	 * STORAGE_PARTNERTYPE_OSSM is "ossm", so those two do not match.
	 */
	public static final String STORAGE_CLOUD = "cloud";
	public static final String CLOUD_PROVIDER = "cloudProvider";
  public static final String STORAGE_OSSM = "sp";
  public static final String STORAGE_PARTNERTYPE_CLOUD = "cloud";
	public static final String STORAGE_PARTNERTYPE_ARCHIVE = "archive";
	public static final String STORAGE_PARTNERTYPE_VSNAP = "vsnap";
  public static final String STORAGE_PARTNERTYPE_OSSM = "ossm";
  public static final String JOBSESSION_RESULTS = "results";

	/**
	 * Plain int, compared numerically, unlike the string keys around it.
	 */
	public static final int APPLICATION_BACKUP_METADATA_VERSION = 2;
	/**
	 * File system type texts are lowercase; a match on "NTFS" needs equalsIgnoreCase.
	 */
	public static final String FSTYPE_NTFS = "ntfs";
	public static final String FSTYPE_CIFS = "cifs";
	public static final String FSTYPE_NFS = "nfs";
	
	public static final String USER_SESSION_ID = "userSessionId";
	public static final String ALL_JOBURL = "http://localhost:8082/api/endeavour/job";
	/**
	 * Uppercase underscore codes; the destination value differs from STORAGE_CLOUD's "cloud".
	 */
	public static final String PROTECTION_METHOD_OBJECT_STORAGE_BACKUP = "OBJECT_STORAGE_BACKUP";
	public static final String BACKUP_DESTINATION_CLOUD = "CLOUD_SERVICE";

}
