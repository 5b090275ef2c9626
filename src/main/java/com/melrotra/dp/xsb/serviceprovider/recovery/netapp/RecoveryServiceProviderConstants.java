/*
 * Holds the string keys shared across the NetApp recovery provider: task types, chunk types,
 * Spring bean names, policy-spec and task-context keys, and job action names.
 * RecoveryTaskExecutorInstanceFactory accepts the task types, and RecoveryTaskExecutor maps each
 * one to one chunk type. RecoveryTaskExecutor is registered under
 * RECOVERY_TASK_EXECUTOR_BEAN_NAME, and the factory looks it up by the same constant, so the two
 * stay in step only through this class. Task types are compared with equalsIgnoreCase, so two
 * values that differ only in letter case would count as the same type.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

public class RecoveryServiceProviderConstants {
    public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.recovery.netapp";
    public static final String POLICY_TYPE_1_2 = "RECOVERY.NETAPP";

    /**
     * Each of the ten task types is accepted by RecoveryTaskExecutorInstanceFactory.acceptType and
     * passed to the RecoveryTaskExecutor constructor. A new type must be added both to acceptType
     * and to the mapping in beforeExecution. Otherwise the factory refuses it, or its step
     * executor type stays at whatever the task context already held.
     */
    public static final String TASK_TYPE_RESOLVE = "RECOVERY_NETAPP_RESOLVE_TASK";
    public static final String TASK_TYPE_MAINTENANCE = "NETAPP_RECOVERY_MAINTENANCE_TASK";
	public static final String TASK_TYPE_IA_VOL_RECOVERY = "RECOVERY_NETAPP_IA_VOL_RECOVERY_TASK";
	public static final String TASK_TYPE_IA_VOL_END = "RECOVERY_NETAPP_IA_VOL_END_TASK";
	public static final String TASK_TYPE_IA_VOL_CANCEL = "RECOVERY_NETAPP_IA_VOL_CANCEL_TASK";
	public static final String TASK_TYPE_IA_VOL_IR = "RECOVERY_NETAPP_IA_VOL_IR_TASK";
	public static final String TASK_TYPE_RV_RECOVERY = "RECOVERY_NETAPP_RV_RECOVERY_TASK";
	public static final String TASK_TYPE_RV_CANCEL = "RECOVERY_NETAPP_RV_CANCEL_TASK";
	
	public static final String TASK_TYPE_RF_RECOVERY = "RECOVERY_NETAPP_RF_RECOVERY_TASK";
	public static final String TASK_TYPE_RF_CANCEL = "RECOVERY_NETAPP_RF_CANCEL_TASK";

    /**
     * RecoveryTaskExecutor.beforeExecution writes these chunk types as the task context's step
     * executor type, each paired with the task type of the same suffix. For example,
     * TASK_TYPE_RV_CANCEL becomes CHUNK_TYPE_RV_CANCEL. The strings are used verbatim, so they
     * must match exactly wherever they are compared.
     */
    public static final String CHUNK_TYPE_RESOLVE = "RECOVERY_NETAPP_RESOLVE_CHUNK";
    public static final String CHUNK_TYPE_MAINTENANCE = "RECOVERY_NETAPP_MAINTENANCE_CHUNK";
	public static final String CHUNK_TYPE_IA_VOL_RECOVERY = "RECOVERY_NETAPP_IA_VOL_RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IA_VOL_END = "RECOVERY_NETAPP_IA_VOL_END_CHUNK";
    public static final String CHUNK_TYPE_IA_VOL_CANCEL = "RECOVERY_NETAPP_IA VOL_CLEANUP_CANCEL";
    public static final String CHUNK_TYPE_IA_VOL_IR = "RECOVERY_NETAPP_IA VOL_IR_CHUNK";
    public static final String CHUNK_TYPE_RV_RECOVERY = "RECOVERY_NETAPP_RV RECOVERY_CHUNK";
    public static final String CHUNK_TYPE_RV_CANCEL = "RECOVERY_NETAPP_RV CANCEL_CHUNK";
	
	public static final String CHUNK_TYPE_RF_RECOVERY = "RECOVERY_NETAPP_RF RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_RF_CANCEL = "RECOVERY_NETAPP_RF CANCEL_CHUNK";
    
	/**
	 * Bean names for chunk executors, named by the same suffixes as the chunk types above.
	 */
	public static final String RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_NETAPP_recoveryResolveChunkExecutor";
    public static final String RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_NETAPP_recoveryMaintenanceChunkExecutor";
    public static final String IA_VOL_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "IAvolRecoveryChunkExecutor";
	public static final String IA_VOL_END_CHUNK_EXECUTOR_BEAN_NAME = "IAvolEndChunkExecutor";
	public static final String IA_VOL_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "IAvolcancelChunkExecutor";
	public static final String IA_VOL_IR_CHUNK_EXECUTOR_BEAN_NAME = "IAvolIRChunkExecutor";
	public static final String RV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RVrecoveryChunkExecutor";
	public static final String RV_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RVcancelChunkExecutor";
	
	public static final String RF_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RFrecoveryChunkExecutor"; 
	public static final String RF_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RFcancelChunkExecutor";

    /**
     * RecoveryTaskExecutor is declared as a prototype component under this bean name, and
     * RecoveryTaskExecutorInstanceFactory fetches it by this constant, so renaming it here changes
     * both at once.
     */
    public static final String RECOVERY_TASK_EXECUTOR_BEAN_NAME = "RECOVERY_NETAPP_recoveryTaskExecutor";
    public static final String RECOVERY_JOB_EXECUTOR_BEAN_NAME = "RECOVERY_NETAPP_recoveryJobExecutor";
    public static final String CREATE_SNAPSHOT_CLONE_STEP_BEAN_NAME = "createSnapshotCloneStep";
    public static final String DESTROY_SNAPSHOT_CLONE_STEP_BEAN_NAME = "destroySnapshotCloneStep";
    public static final String LOAD_CATALOG_DATA_STEP_BEAN_NAME = "loadCatalogDataStep";
    public static final String LOAD_NETAPP_DATA_STEP_BEAN_NAME = "loadNetAppDataStep";
    public static final String MOUNT_VOLUME_SHARE_STEP_BEAN_NAME = "mountVolumeShareStep";
    public static final String UNMOUNT_VOLUME_SHARE_STEP_BEAN_NAME = "unmountVolumeShareStep";
    public static final String MAP_LUN_STEP_BEAN_NAME = "mapLunStep";
    public static final String UNMAP_LUN_STEP_BEAN_NAME = "unmapLunStep";
    public static final String RESTORE_VOLUME_STEP_BEAN_NAME = "restoreVolumeStep";
    public static final String RESTORE_FILE_STEP_BEAN_NAME = "restoreFileStep";
    public static final String WAIT_FOR_SESSION_STEP_BEAN_NAME = "waitForSessionStep";
    public static final String SESSION_OVERWRITE_STEP_BEAN_NAME = "sessionOverwriteStep";
    public static final String SLEEP_STEP_BEAN_NAME = "sleepStep";
    public static final String SPLIT_CLONE_VOLUME_STEP_BEAN_NAME = "splitCLoneVolumeStep";
    public static final String ONE_STEP_JOB = "basicOneStepJob";
	/**
	 * Key of the source list in a policy spec map. RecoveryTaskExecutor reads it to count sources
	 * for the policy-resolution log and treats a missing key as zero sources.
	 */
	public static final String POLICY_SPEC_SOURCE = "source";
	public static final String POLICY_SPEC_SOURCE_OPTION = "option";
    public static final String PARAMETER_CONTEXT = "context";
    public static final String PARAMETER_TASK_CONTEXT = "task_context_";
    public static final String RESTORE_VOL_PREFIX = "RST_";    
    /**
     * Task-context property key under which RecoveryTaskExecutor stores the RecoveryTaskInfo of
     * the current task.
     */
    public static final String RECOVERY_TASK_INFO = "RECOVERY_TASK_INFO";
    /**
     * Job action names. RecoveryTaskExecutor.customAction has an empty body, so passing any of
     * these names to it does nothing.
     */
    public static final String JOBACTION_START = "start";
    public static final String JOBACTION_END_IA_VOL = "end_ia_vol";
    public static final String JOBACTION_CANCEL_IA_VOL = "cancel_ia_vol";
    public static final String JOBACTION_START_IA_VOL = "start_ia_vol";
    public static final String JOBACTION_IR_IA_VOL = "ir_ia_vol";
    public static final String JOBACTION_CANCEL_RV = "cancel_rv";
    public static final String JOBACTION_START_RV = "start_rv";
    public static final String JOBACTION_CANCEL_RF = "cancel_rf"; 
    public static final String JOBACTION_START_RF = "start_rf";
    public static final String JOBACTION_WarnType_CONFIRM = "Confirm_Text";
    public static final String JOBACTION_WarnYype_INFO = "Info";

    /**
     * The private constructor means no instance can be created from outside; only the static
     * constants are meant to be used.
     */
    private RecoveryServiceProviderConstants() {
	}
}
