package com.melrotra.dp.xsb.serviceprovider.recovery.common;

/**
 * One task type of a recovery job: the chunk type its task executor runs, and the bean name of the
 * chunk executor of that chunk type.
 */
public class RecoveryTaskChunkType {

	private final String taskType;
	private final String chunkType;
	private final String chunkExecutorBeanName;

	public RecoveryTaskChunkType(String taskType, String chunkType, String chunkExecutorBeanName) {
		this.taskType = taskType;
		this.chunkType = chunkType;
		this.chunkExecutorBeanName = chunkExecutorBeanName;
	}

	public String getTaskType() {
		return taskType;
	}

	public String getChunkType() {
		return chunkType;
	}

	public String getChunkExecutorBeanName() {
		return chunkExecutorBeanName;
	}
}
