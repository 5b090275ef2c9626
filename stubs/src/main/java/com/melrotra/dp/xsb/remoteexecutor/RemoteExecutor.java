package com.melrotra.dp.xsb.remoteexecutor;

import java.nio.file.Path;
import java.util.Map;

/**
 * Stands in for the remote execution library's executor (see RemoteExecutorFactory).
 */
public interface RemoteExecutor {

	void createSession(Map<String, String> options);

	void exec(String command, String... args) throws Exception;

	/** Runs the command; its output goes to the file. Returns its exit code. */
	long exec(String command, Path outputFile);

	/** Copies the file of that name in the local folder to the guest's work folder of the session. */
	void deliverFile(String localFolder, String fileName);

	/** The address of this machine as the guest sees it. */
	String getECXAddress();

	/** Runs the delivered script with the arguments; its output lines go to the job log. Returns its exit code. */
	long execOutputToJobLog(String scriptName, String args);

	void removeSession();
}
