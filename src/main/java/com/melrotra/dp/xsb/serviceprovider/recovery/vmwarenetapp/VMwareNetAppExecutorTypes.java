/*
 * Registration tables for the recovery executor. JOB_TYPES lists the policy types it handles, and
 * VMwareNetAppJobExecutorInstanceFactory.getJobTypes returns this same array. TASK_CHUNK_TYPES
 * holds one RecoveryTaskChunkType per task type, each carrying a task type, its chunk type and the
 * bean name of the chunk executor, taken from VMwareNetAppConstants in all rows but one. Adding a
 * task type means adding a row here with all three values.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryTaskChunkType;

public class VMwareNetAppExecutorTypes {
  /**
   * POLICY_TYPE comes first, then POLICY_TYPE_1_2; the factory returns this array itself, not a
   * copy.
   */
  public static final String[] JOB_TYPES = {
    VMwareNetAppConstants.POLICY_TYPE,
    VMwareNetAppConstants.POLICY_TYPE_1_2
  };

  /**
   * Sixteen rows, each with its arguments in the same order: task type, chunk type, chunk executor
   * bean name. The third row uses literal RECOVERY_COMMON_ strings for an end-session task, chunk
   * and executor that VMwareNetAppConstants does not define.
   */
  public static final RecoveryTaskChunkType[] TASK_CHUNK_TYPES = {
    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_RESOLVE,
                              VMwareNetAppConstants.CHUNK_TYPE_RESOLVE,
                              VMwareNetAppConstants.RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME),
    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_MAINTENANCE,
                              VMwareNetAppConstants.CHUNK_TYPE_MAINTENANCE,
                              VMwareNetAppConstants.RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME),
    new RecoveryTaskChunkType("RECOVERY_COMMON_TASK_END_SESSION",
                              "RECOVERY_COMMON_CHUNK_END_SESSION",
                              "RECOVERY_COMMON_EndSessionChunkExecutor"),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IA_RECOVERY,
        VMwareNetAppConstants.CHUNK_TYPE_IA_RECOVERY,
        VMwareNetAppConstants.IA_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IA_END,
        VMwareNetAppConstants.CHUNK_TYPE_IA_END,
        VMwareNetAppConstants.IA_END_CHUNK_EXECUTOR_BEAN_NAME),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IA_CANCEL,
        VMwareNetAppConstants.CHUNK_TYPE_IA_CANCEL,
        VMwareNetAppConstants.IA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IA_IR,
        VMwareNetAppConstants.CHUNK_TYPE_IA_IR,
        VMwareNetAppConstants.IA_IR_CHUNK_EXECUTOR_BEAN_NAME),


    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IV_RECOVERY,
        VMwareNetAppConstants.CHUNK_TYPE_IV_RECOVERY,
        VMwareNetAppConstants.IV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IV_END,
        VMwareNetAppConstants.CHUNK_TYPE_IV_END,
        VMwareNetAppConstants.IV_END_CHUNK_EXECUTOR_BEAN_NAME),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IV_CANCEL,
        VMwareNetAppConstants.CHUNK_TYPE_IV_CANCEL,
        VMwareNetAppConstants.IV_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IV_RRP,
        VMwareNetAppConstants.CHUNK_TYPE_IV_RRP,
        VMwareNetAppConstants.IV_RRP_CHUNK_EXECUTOR_BEAN_NAME),

    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_IV_CLONE,
        VMwareNetAppConstants.CHUNK_TYPE_IV_CLONE,
        VMwareNetAppConstants.IV_CLONE_CHUNK_EXECUTOR_BEAN_NAME),
				
    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_LDIV_RECOVERY,
        VMwareNetAppConstants.CHUNK_TYPE_LDIV_RECOVERY,
        VMwareNetAppConstants.LDIV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),
    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_LDIV_RRP,
        VMwareNetAppConstants.CHUNK_TYPE_LDIV_RRP,
        VMwareNetAppConstants.LDIV_RRP_CHUNK_EXECUTOR_BEAN_NAME),
    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_LDIV_CLONE,
        VMwareNetAppConstants.CHUNK_TYPE_LDIV_CLONE,
        VMwareNetAppConstants.LDIV_CLONE_CHUNK_EXECUTOR_BEAN_NAME),
    new RecoveryTaskChunkType(VMwareNetAppConstants.TASK_TYPE_RESCAN_CLUSTER,
        VMwareNetAppConstants.CHUNK_TYPE_RESCAN_CLUSTER,
        VMwareNetAppConstants.CLUSTER_RESCAN_CHUNK_EXECUTOR_BEAN_NAME)
  };
}
