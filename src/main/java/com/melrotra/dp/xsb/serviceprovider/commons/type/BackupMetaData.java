/*
 * Holds backup metadata for one database as three payloads (application, log backup and snapshot),
 * plus a version number and a database id. Each payload is an untyped Object kept beside a String
 * field that names its kind, and the class never checks that the two match. The nested MetaData
 * type bundles one app server's id, address and payload.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class BackupMetaData extends DTOProviderBase {
	/**
	 * Exposes only getters, so its id, address and payload are fixed once the constructor has run.
	 */
	public static class MetaData {
		private String appServerId;
		private String appServerAddress;
		/**
		 * Held as Object, so a reader must cast it back to whatever type was stored.
		 */
		private Object metadata;

		public MetaData(String appServerId, String appServerAddress, Object metadata) {
			this.appServerId = appServerId;
			this.appServerAddress = appServerAddress;
			this.metadata = metadata;
		}

		public String getAppServerId() {
			return appServerId;
		}

		public String getAppServerAddress() {
			return appServerAddress;
		}

		public Object getMetadata() {
			return metadata;
		}
	}

	/**
	 * Starts at 0 for a new instance, and setVersion accepts any int, negative values included.
	 */
	private int version;
	private String appMetadataType;
	/**
	 * Application-level payload, with its kind given by appMetadataType.
	 */
	private Object metadata;

	private String logBackupMetadataType;
	/**
	 * Log backup payload, with its kind given by logBackupMetadataType.
	 */
	private Object logBackupMetadata;

	private String snapshotBackupMetadataType;
	/**
	 * Snapshot backup payload, with its kind given by snapshotBackupMetadataType.
	 */
	private Object snapshotBackupMetadata;

	private String databseId;
	
	public BackupMetaData() {
		version = 0;
	}

	public Object getMetadata() {
		return metadata;
	}

	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}

	public Object getLogBackupMetadata() {
		return logBackupMetadata;
	}

	public void setLogBackupMetadata(Object logBackupMetadata) {
		this.logBackupMetadata = logBackupMetadata;
	}

	public String getDatabseId() {
		return databseId;
	}

	public void setDatabseId(String databseId) {
		this.databseId = databseId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getAppMetadataType() {
		return appMetadataType;
	}

	public void setAppMetadataType(String appMetadataType) {
		this.appMetadataType = appMetadataType;
	}

	public String getLogBackupMetadataType() {
		return logBackupMetadataType;
	}

	public void setLogBackupMetadataType(String logBackupMetadataType) {
		this.logBackupMetadataType = logBackupMetadataType;
	}

	public String getSnapshotBackupMetadataType() {
		return snapshotBackupMetadataType;
	}

	public void setSnapshotBackupMetadataType(String snapshotBackupMetadataType) {
		this.snapshotBackupMetadataType = snapshotBackupMetadataType;
	}

	public Object getSnapshotBackupMetadata() {
		return snapshotBackupMetadata;
	}

	public void setSnapshotBackupMetadata(Object snapshotBackupMetadata) {
		this.snapshotBackupMetadata = snapshotBackupMetadata;
	}
}
