package com.melrotra.dp.xsb.log.retriever.vadp;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the VADP logs collected for a job session are kept: one folder per job session under the
 * "vadplogs" folder of the server's working folder (setting server.workdir).
 */
public final class VadpLogLocation {

	private VadpLogLocation() {
	}

	public static Path parentDirectory() {
		return Paths.get(System.getProperty("server.workdir", "work"), "vadplogs");
	}

	public static Path defaultDirectory(long jobSessionId) {
		return parentDirectory().resolve(Long.toString(jobSessionId));
	}

	public static String getDefaultLocation(long jobSessionId) {
		return defaultDirectory(jobSessionId).toString();
	}
}
