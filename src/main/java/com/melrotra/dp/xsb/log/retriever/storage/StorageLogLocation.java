package com.melrotra.dp.xsb.log.retriever.storage;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the storage logs collected for a job session are kept: one folder per job session under the
 * "storagelogs" folder of the server's working folder (setting server.workdir).
 */
public final class StorageLogLocation {

	private StorageLogLocation() {
	}

	public static Path parentDirectory() {
		return Paths.get(System.getProperty("server.workdir", "work"), "storagelogs");
	}

	public static Path defaultDirectory(long jobSessionId) {
		return parentDirectory().resolve(Long.toString(jobSessionId));
	}
}
