/*
 * Names the bean to create for each recovery task, matching the executor's component name, and
 * reports the same chunk types that executor uses.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryTaskExecutorInstanceFactory;
import org.springframework.stereotype.Component;

@Component
public class VMwareNetAppTaskExecutorInstanceFactory extends RecoveryTaskExecutorInstanceFactory {

	@Override
	public String getExecutorBeanName() {
		return "recoveryTaskExecutor";
	}

	@Override
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return VMwareNetAppExecutorTypes.TASK_CHUNK_TYPES;
	}

}
