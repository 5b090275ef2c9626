package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.persistence.dto.TaskDTO;

/**
 * A task whose Spring Batch execution is to be waited on until it ends; with retry set the ended
 * execution is queued for restart instead of being recorded as ended.
 */
public class WaitTaskEndRequest {

	private final Long executionId;
	private final TaskDTO task;
	private final boolean retry;

	public WaitTaskEndRequest(Long executionId, TaskDTO task, boolean retry) {
		this.executionId = executionId;
		this.task = task;
		this.retry = retry;
	}

	public Long getExecutionId() {
		return executionId;
	}

	public TaskDTO getTask() {
		return task;
	}

	public boolean isRetry() {
		return retry;
	}
}
