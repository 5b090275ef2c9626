/*
 * Runs one discovery type's scan, reporting through the given updater.
 */
package com.melrotra.dp.xsb.api.discovery.task;

public interface TaskWorker {
	void run(TaskUpdater updater);
}
