/*
 * Pushes a snapshot of a discovery task, with its session id, to central tracking.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.api.commons.task.Task;

public interface CentralTaskUpdater {
	void updateCentralStatus(Task task, String sessionId);
}
