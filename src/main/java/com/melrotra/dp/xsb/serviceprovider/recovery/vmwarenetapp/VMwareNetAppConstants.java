/*
 * Central string constants for the recovery module: policy type identifiers, task and chunk type
 * identifiers, Spring bean names for chunk executors and steps, naming prefixes and suffixes, and
 * job action names. Nothing here computes anything; other classes only read these values, as the
 * executor types table, the job executor's @Component annotation and the instance factory in this
 * package do. Task, chunk and chunk executor constants come in matched groups, so a new recovery
 * mode needs one of each plus a row in VMwareNetAppExecutorTypes.TASK_CHUNK_TYPES. Changing a
 * value changes the identifier other code sees, so spelling, spaces and case must be kept exactly.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

public class VMwareNetAppConstants {

	/**
	 * The private constructor stops instantiation, so the class is only ever used through its
	 * static constants.
	 */
	private VMwareNetAppConstants(){}

	/**
	 * POLICY_TYPE and POLICY_TYPE_1_2 are both listed in VMwareNetAppExecutorTypes.JOB_TYPES,
	 * which the instance factory returns, so this one executor serves policies of either type; the
	 * two strings have different formats and neither can be derived from the other.
	 */
	public static final String POLICY_TYPE = "com.melrotra.dp.xsb.serviceprovider.recovery.vmware";
	public static final String POLICY_TYPE_1_2 = "RECOVERY.VMWARE-NETAPP";
	/**
	 * Task type identifiers. VMwareNetAppExecutorTypes.TASK_CHUNK_TYPES pairs each with the
	 * CHUNK_TYPE_ constant of the same suffix and the matching chunk executor bean name below, so
	 * renaming one means checking all three.
	 */
	public static final String TASK_TYPE_RESOLVE      = "RECOVERY_RESOLVE_TASK";
	public static final String TASK_TYPE_MAINTENANCE  = "VMWARE_RECOVERY_MAINTENANCE_TASK";
	public static final String TASK_TYPE_IA_RECOVERY  = "IA_RECOVERY_TASK";
	public static final String TASK_TYPE_IA_END       = "IA_END_TASK";
	public static final String TASK_TYPE_IA_CANCEL    = "IA_CANCEL_TASK";
	public static final String TASK_TYPE_IA_IR        = "IA_IR_TASK";
	public static final String TASK_TYPE_IV_RECOVERY  = "IV_RECOVERY_TASK";
	public static final String TASK_TYPE_IV_END       = "IV_END_TASK";
	public static final String TASK_TYPE_IV_CANCEL    = "IV_CANCEL_TASK";
	public static final String TASK_TYPE_IV_RRP       = "IV_RRP_TASK";
	public static final String TASK_TYPE_IV_CLONE     = "IV_CLONE_TASK";  
	public static final String TASK_TYPE_LDIV_RECOVERY  = "LDIV_RECOVERY_TASK";
	public static final String TASK_TYPE_LDIV_RRP       = "LDIV_RRP_TASK";
	public static final String TASK_TYPE_LDIV_CLONE     = "LDIV_CLONE_TASK";  
	public static final String TASK_TYPE_RESCAN_CLUSTER     = "RECOVERY_VMWARE_CLUSTER_RESCAN_TASK";  
	public static final String TASK_TYPE_SCR_RESTORE     = "SCR_RESTORE_TASK";
	
	/**
	 * Chunk type identifiers, matched by constant suffix to the task types above. Several contain
	 * a space between the mode and the rest, as in "IA RECOVERY_CHUNK", while others use only
	 * underscores, so copy the values rather than rebuilding them from a pattern.
	 */
	public static final String CHUNK_TYPE_RESOLVE      = "RECOVERY_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE  = "VMWARE_RECOVERY_MAINTENANCE_CHUNK";
	public static final String CHUNK_TYPE_IA_RECOVERY  = "IA RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IA_END       = "IA END_CHUNK";
	/**
	 * Its value does not repeat the suffix of its constant name; the table in
	 * VMwareNetAppExecutorTypes pairs it with TASK_TYPE_IA_CANCEL and
	 * IA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME by constant, not by value.
	 */
	public static final String CHUNK_TYPE_IA_CANCEL    = "IA CLEANUP_CANCEL";
	public static final String CHUNK_TYPE_IA_IR        = "IA_IR_CHUNK";
	public static final String CHUNK_TYPE_IV_RECOVERY  = "IV RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IV_END       = "IV END_CHUNK";
	public static final String CHUNK_TYPE_IV_CANCEL    = "IV CANCEL_CHUNK";
	public static final String CHUNK_TYPE_IV_RRP       = "IV RRP_CHUNK";
	public static final String CHUNK_TYPE_IV_CLONE     = "IV CLONE_CHUNK";
	public static final String CHUNK_TYPE_LDIV_RECOVERY     = "LDIV RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_LDIV_RRP       = "LDIV RRP_CHUNK";
	public static final String CHUNK_TYPE_LDIV_CLONE     = "LDIV CLONE_CHUNK";  
	public static final String CHUNK_TYPE_RESCAN_CLUSTER   = "RECOVERY_VMWARE_CLUSTER_RESCAN_CHUNK";  
	public static final String CHUNK_TYPE_SCR_RESTORE       = "SCR_RESTORE_CHUNK";
	
	/**
	 * Spring bean names of the chunk executors, used as the third value of each TASK_CHUNK_TYPES
	 * row. Spring bean names are case-sensitive, so "IArecoveryChunkExecutor" and
	 * "IARecoveryChunkExecutor" would name different beans.
	 */
	public static final String RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME     = "recoveryResolveChunkExecutor";
	public static final String RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "vmwareRecoveryMaintenanceChunkExecutor";
	public static final String IA_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME          = "IArecoveryChunkExecutor";
	public static final String IA_END_CHUNK_EXECUTOR_BEAN_NAME               = "IAendChunkExecutor";
	public static final String IA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME            = "IAcancelChunkExecutor";
	public static final String IA_IR_CHUNK_EXECUTOR_BEAN_NAME                = "IAIRChunkExecutor";
	public static final String IV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME        = "IVrecoveryChunkExecutor";
	public static final String IV_END_CHUNK_EXECUTOR_BEAN_NAME             = "IVendChunkExecutor";
	public static final String IV_CANCEL_CHUNK_EXECUTOR_BEAN_NAME          = "IVcancelChunkExecutor";
	public static final String IV_RRP_CHUNK_EXECUTOR_BEAN_NAME             = "IVrrpChunkExecutor";
	public static final String IV_CLONE_CHUNK_EXECUTOR_BEAN_NAME           = "IVcloneChunkExecutor";
	/**
	 * From here on the executor names carry an upper-case prefix ending in an underscore, unlike
	 * the IA and IV names above; the prefix is part of the bean name.
	 */
	public static final String LDIV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME      = "RECOVERY_VMWARE_LDIVrecoveryChunkExecutor";
	public static final String LDIV_RRP_CHUNK_EXECUTOR_BEAN_NAME             = "RECOVERY_VMWARE_LDVrrpChunkExecutor";
	public static final String LDIV_CLONE_CHUNK_EXECUTOR_BEAN_NAME           = "RECOVERY_VMWARE_LDIVcloneChunkExecutor";
	public static final String CLUSTER_RESCAN_CHUNK_EXECUTOR_BEAN_NAME       = "RECOVERY_VMWARE_ClusterRescanChunkExecutor";
	public static final String SCR_RESTORE_CHUNK_EXECUTOR_BEAN_NAME       = "SCRRestoreChunkExecutor";
	public static final String RECOVERY_TASK_EXECUTOR_BEAN_NAME = "recoveryTaskExecutor";
	public static final String RECOVERY_JOB_EXECUTOR_BEAN_NAME  = "recoveryJobExecutor";

	/**
	 * Bean names of the individual steps. PROD_ constants name separate beans from their
	 * unprefixed counterparts, e.g. "mapLunStep" and "prodMapLunStep"; the case after "prod"
	 * varies ("prodMapLunStep", "prodrescanLunStep"), so copy values instead of deriving them.
	 */
	public static final String CREATE_SNAPSHOT_CLONE_STEP_BEAN_NAME           = "createSnapshotCloneStep";
	public static final String DESTROY_SNAPSHOT_CLONE_STEP_BEAN_NAME          = "destroySnapshotCloneStep";
	public static final String DISMOUNT_SNAPSHOT_CLONE_STEP_BEAN_NAME         = "dismountSnapshotCloneStep";
	public static final String PROD_RESTORE_VOLUME_STEP_BEAN_NAME             = "prodRestoreVolumeStep";
	public static final String PROD_UNMAP_LUN_STEP_BEAN_NAME                  = "prodUnMapLunStep";
	public static final String LOAD_CATALOG_DATA_STEP_BEAN_NAME               = "loadCatalogDataStep";
	public static final String LOAD_NETAPP_DATA_STEP_BEAN_NAME                = "loadNetAppDataStep";
	public static final String LOAD_VMWARE_DATA_STEP_BEAN_NAME                = "loadVMwareDataStep";
	public static final String MOUNT_NFS_VOLUME_STEP_BEAN_NAME                = "mountNfsVolumeStep";
	public static final String MAP_LUN_STEP_BEAN_NAME                         = "mapLunStep";
	public static final String PROD_MAP_LUN_STEP_BEAN_NAME                    = "prodMapLunStep";
	public static final String RESCAN_LUN_STEP_BEAN_NAME                      = "rescanLunStep";
	public static final String PROD_RESCAN_LUN_STEP_BEAN_NAME                 = "prodrescanLunStep";
	public static final String LOCATE_LUN_STEP_BEAN_NAME                      = "locateLunStep";
	public static final String PROD_LOCATE_LUN_STEP_BEAN_NAME                 = "prodlocateLunStep";
	public static final String REMOVE_STATIC_TARGET_STEP_BEAN_NAME            = "removeStatictTargetStep";
	public static final String MOUNT_VMFS_DATASTORE_STEP_BEAN_NAME            = "mountVmfsDatastoreStep";
	public static final String PROD_MOUNT_VMFS_DATASTORE_STEP_BEAN_NAME       = "prodmountVmfsDatastoreStep";
	public static final String MOUNT_NFS_DATASTORE_STEP_BEAN_NAME             = "mountNfsDatastoreStep";
	public static final String UNMOUNT_DATASTORE_STEP_BEAN_NAME               = "unmountDatastoreStep";
	public static final String PROD_UNMOUNT_DATASTORE_STEP_BEAN_NAME           = "produnmountDatastoreStep";

	/**
	 * Step bean names for VM and vApp creation, deletion, moves, power-on, IP and script
	 * configuration, and virtual disk mounting and moves.
	 */
	public static final String CREATE_VM_STEP_BEAN_NAME                 = "createVmStep";
	public static final String DELETE_VM_STEP_BEAN_NAME                 = "deleteVmStep";
	public static final String CREATE_VAPP_STEP_BEAN_NAME               = "createVappStep";
	public static final String DELETE_VAPP_STEP_BEAN_NAME               = "deleteVappStep";
	public static final String SET_VAPP_START_ORDER_STEP_BEAN_NAME      = "setVappStartOrderStep";
	public static final String MOVE_TO_PRODUCTION_STEP_BEAN_NAME        = "moveToProductionStep";
	public static final String MOVE_TO_CLONE_STEP_BEAN_NAME             = "moveToCloneStep";
	public static final String POWER_ON_VM_STEP_BEAN_NAME               = "powerOnVmStep";
	public static final String APPLY_IPCONFIG_STEP_BEAN_NAME            = "applyIPConfigStep";
	public static final String RUN_PRENETWORKSCRIPT_STEP_BEAN_NAME      = "runPreNetworkScriptStep";
	public static final String RUN_POSTNETWORKSCRIPT_STEP_BEAN_NAME     = "runPostNetworkScriptStep";
	public static final String POWER_ON_VAPP_STEP_BEAN_NAME             = "powerOnVappStep";
	public static final String VMOTION_VM_STEP_BEAN_NAME                = "vmotionVmStep";
	public static final String MOUNT_VMDK_STEP_BEAN_NAME                = "mountVmdkStep";
	public static final String PROD_MOUNT_VMDK_STEP_BEAN_NAME           = "prodmountVmdkStep";
	public static final String UNMOUNT_VMDK_STEP_BEAN_NAME              = "unmountVmdkStep";
	public static final String PROD_UNMOUNT_VMDK_STEP_BEAN_NAME           = "produnmountVmdkStep";
	public static final String VMOTION_VMDK_STEP_BEAN_NAME              = "vmotionVmdkStep";
	public static final String SPLIT_CLONE_VOLUME_STEP_BEAN_NAME        = "splitCLoneVolumeStep";
	/**
	 * Like the later chunk executor names, these step names carry an upper-case prefix before the
	 * step name, which is part of each bean name.
	 */
	public static final String CREATE_TEMP_SNAPSHOT_STEP_BEAN_NAME      = "RECOVERY_VMWARE_CreateTempSnapshotStep";
	public static final String DESTROY_TEMP_SNAPSHOT_STEP_BEAN_NAME     = "RECOVERY_VMWARE_DestroyTempSnapshotStep";
	public static final String LOCATE_LUN_CLUSTER_STEP_BEAN_NAME        = "RECOVERY_VMWARE_LocateLunClusterStep";
	public static final String MOUNT_VMFS_DATASTORE_CLUSTER_STEP_BEAN_NAME        = "RECOVERY_VMWARE_MountVmfsDatastoreClusterStep";
	public static final String LOCATE_LUN_PROXY_STEP_BEAN_NAME        = "RECOVERY_VMWARE_LocateLunProxyStep";
	public static final String MAP_LUN_PROXY_STEP_BEAN_NAME        = "RECOVERY_VMWARE_MapLunProxyStep";
	public static final String DISMOUNT_SNAPSHOT_CLONE_PROXY_STEP_BEAN_NAME        = "RECOVERY_VMWARE_DismountSnapshotCloneProxyStep";
	public static final String RESCAN_LUN_PROXY_STEP_BEAN_NAME        = "RECOVERY_VMWARE_RescanLunProxyStep";
	public static final String MOUNT_VMDK_PROXY_STEP_BEAN_NAME        = "RECOVERY_VMWARE_MountVmdkProxyStep";
	public static final String UNMOUNT_VMDK_PROXY_STEP_BEAN_NAME        = "RECOVERY_VMWARE_UnmountVmdkStep";
	public static final String RESTORE_OFFLOADED_SNAPSHOT_STEP_BEAN_NAME = "restoreOffloadedSnapshotStep";

	/**
	 * Naming fragments joined to other names: TEMP_SNAPSHOT_PREFIX before "snap1" gives
	 * "Temp_snap1", and RESTORE_VOL_PREFIX before "vol1" gives "RST_vol1".
	 */
	public static final String RESTORE_VOL_PREFIX       = "RST_";
	public static final String TEMP_SNAPSHOT_PREFIX       = "Temp_";
	/**
	 * The three mode suffixes differ, so "web01" becomes "web01-test", "web01-clone" or
	 * "web01-ldiv", and names built from the same base in different modes never coincide.
	 */
	public static final String TEST_MODE_VM_SUFFIX      = "-test";
	public static final String CLONE_MODE_VM_SUFFIX     = "-clone";
	public static final String LDIV_MODE_VM_SUFFIX     = "-ldiv";
	public static final String RDM_PREFIX               = "rdm";
	/**
	 * Includes its leading dot, so it is appended directly: "disk1" plus VMDK_EXT is "disk1.vmdk".
	 */
	public static final String VMDK_EXT                 = ".vmdk";

	/**
	 * Job action names, lowercase with underscores, grouped by mode: IA here, IV and LDIV below;
	 * the _preserve variants are separate names next to the plain end actions.
	 */
	public static final String JOBACTION_END_IA               = "end_ia";
	public static final String JOBACTION_END_IA_PRESERVE      = "end_ia_preserve";
	public static final String JOBACTION_CANCEL_IA            = "cancel_ia";
	public static final String JOBACTION_START_IA             = "start_ia";

	public static final String JOBACTION_IR_IA             = "ir_ia";
	public static final String JOBACTION_REVERTVOL_IA             = "revertvol_ia";

	public static final String JOBACTION_END_IV               = "end_iv";
	public static final String JOBACTION_END_IV_PRESERVE      = "end_iv_preserve";
	public static final String JOBACTION_CANCEL_IV            = "cancel_iv";
	public static final String JOBACTION_START_IV             = "start_iv";
	/**
	 * A bare "start" with no mode suffix, distinct from start_ia, start_iv and start_ldiv.
	 */
	public static final String JOBACTION_START                = "start";

	/**
	 * IV start actions split by purpose (test, recovery, clone) beside the general start_iv; rrp
	 * and clone have LDIV counterparts ldrrp and ldclone below.
	 */
	public static final String JOBACTION_START_TEST_IV        = "start_test_iv";
	public static final String JOBACTION_START_RECOVERY_IV    = "start_recovery_iv";
	public static final String JOBACTION_START_CLONE_IV       = "start_clone_iv";
	public static final String JOBACTION_RRP                  = "rrp";
	public static final String JOBACTION_CLONE               = "clone";

	public static final String JOBACTION_START_LDIV                = "start_ldiv";
	public static final String JOBACTION_LDRRP                    = "ldrrp";
	public static final String JOBACTION_LDCLONE                 = "ldclone";
	

}
