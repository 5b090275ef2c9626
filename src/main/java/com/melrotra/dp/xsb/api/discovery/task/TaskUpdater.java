/*
 * Lets a worker read its spec and range, check for cancellation, and report progress and servers.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import java.util.List;

public interface TaskUpdater {
	TaskSpec getSpec();
	IPRange getIPRange();
	boolean shouldQuit();
	void setPercentage(int percentage);
	void addServer(Server server);
	void addServers(List<Server> servers);
}
