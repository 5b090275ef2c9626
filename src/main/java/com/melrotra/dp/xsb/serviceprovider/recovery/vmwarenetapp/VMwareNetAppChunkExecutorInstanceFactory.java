/*
 * A Spring component that plugs the VMware NetApp recovery task chunk types into the shared
 * recovery chunk executor factory through one overridden method.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryChunkExecutorInstanceFactory;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryTaskChunkType;
import org.springframework.stereotype.Component;

/**
 * Gives the base factory the chunk types listed in VMwareNetAppExecutorTypes.TASK_CHUNK_TYPES.
 */
@Component
public class VMwareNetAppChunkExecutorInstanceFactory extends RecoveryChunkExecutorInstanceFactory  {

    public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
        // Returns the static array itself rather than a copy, so changing its elements affects
        // every caller.
        return VMwareNetAppExecutorTypes.TASK_CHUNK_TYPES;
    }

}
