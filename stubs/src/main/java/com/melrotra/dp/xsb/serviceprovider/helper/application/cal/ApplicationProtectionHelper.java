package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import org.springframework.stereotype.Component;

import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;

/**
 * Stand-in for the protection calls to the application agents on guests (expire object storage backups,
 * delete database snapshots, disable log backup, unmount the log volume), which cannot be had: no agent
 * answers, so every call is refused.
 */
@Component
public class ApplicationProtectionHelper {

	public ExpireBackupOutput expireBackups(AppServer appServer, ExpireBackupInput input, TaskContext taskContext) {
		throw refused(appServer);
	}

	public DeleteSnapshotOutput deleteSnapshot(AppServer appServer, DeleteSnapshotInput input, TaskContext taskContext) {
		throw refused(appServer);
	}

	public DisableLogBackupOutput disableLogBackup(AppServer appServer, DisableLogBackupInput input, TaskContext taskContext) {
		throw refused(appServer);
	}

	public void unmountLogVolume(AppServer appServer, Object mountMetaData, TaskContext taskContext) {
		throw refused(appServer);
	}

	private static UnsupportedOperationException refused(AppServer appServer) {
		return new UnsupportedOperationException("No application agent answers on " + appServer.getHostAddress());
	}
}
