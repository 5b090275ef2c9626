/*
 * Task executor bean for VMware recovery, created as a new prototype on each lookup. It shares its
 * chunk types with the instance factory and treats no task as standalone.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryTaskExecutor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("recoveryTaskExecutor")
@Scope(value = "prototype")
public class VMwareNetAppTaskExecutor extends RecoveryTaskExecutor {	

	public VMwareNetAppTaskExecutor(String taskType) {
		super(taskType);
	}

	@Override
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return VMwareNetAppExecutorTypes.TASK_CHUNK_TYPES;
	}

	@Override
	public boolean isResolveTask(String taskType) {
		// The comparison ignores case, and a null task type throws NullPointerException here.
		return taskType.equalsIgnoreCase("RECOVERY_RESOLVE_TASK");
	}

	@Override
	public boolean isStandAloneTask(String taskType) {
		// Because no task is standalone, the standalone hooks below return null and do nothing.
		return false;
	}

	@Override
	public RecoveryJobContext beforeExecutionStandAlone() {
		return null;
	}

	@Override
	public void afterExecutionStandAlone() {
	}
}
