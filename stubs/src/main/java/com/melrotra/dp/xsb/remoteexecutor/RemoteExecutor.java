package com.melrotra.dp.xsb.remoteexecutor;

import java.util.Map;

/**
 * Stands in for the remote execution library's executor (see RemoteExecutorFactory).
 */
public interface RemoteExecutor {

	void createSession(Map<String, String> options) throws Exception;

	void exec(String command, String... args) throws Exception;

	void removeSession();
}
