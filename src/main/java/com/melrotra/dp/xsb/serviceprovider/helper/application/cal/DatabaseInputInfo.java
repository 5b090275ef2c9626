/*
 * Describes one database inside the database list of InstanceInputInfo, and the delete-snapshot,
 * expire-backup and disable-log-backup inputs each carry that list for every instance. Each
 * ExpiredBackup nests a BackupDestination, which nests two credentials and a Certificate, so one
 * database entry holds both what to act on and where each backup is stored. No field is checked or
 * defaulted: the two-argument constructor sets only the name and primary key, and every other
 * field stays null (or false) until a setter fills it. Results come back keyed by id, so the
 * primary key is what ties a database to its answer.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationCredentials;
import java.util.List;

/**
 * A database that an application agent is asked to act on (expire backups, delete snapshots, disable log backup): its name, id, instance, and what to act on.
 */
public class DatabaseInputInfo {

	/**
	 * Display name only; LogBackupHelper puts it in the log line for a database whose log backup
	 * was not disabled, and never uses it for matching.
	 */
	private String name;
	/**
	 * Key that LogBackupHelper looks up among the agent's per-database results and removes from
	 * the log backup record; a null key or one the agent does not echo makes the database count as
	 * not disabled.
	 */
	private String primaryKey;
	private String instanceId;
	private String subType;
	/**
	 * Primitive, so it is false until set, while every other field starts null.
	 */
	private boolean temporaryDisable;
	/**
	 * Kept as an untyped Object and passed along as given; nothing in this class inspects or
	 * converts it.
	 */
	private Object logMetadata;
	/**
	 * Uses the same snapshot type that DeleteSnapshotOutput.Database returns, so snapshots go out
	 * and come back as one type.
	 */
	private List<ProtectionInfo.AgentSnapshotInfo> snapshots;
	/**
	 * Backups to expire for this database; ExpireBackupOutput reports each one back by its
	 * backupId.
	 */
	private List<ExpiredBackup> expiredBackups;

	public DatabaseInputInfo() {
	}

	/**
	 * Sets only the name and key; the instance id, subtype, lists and metadata stay null, and
	 * temporaryDisable stays false.
	 */
	public DatabaseInputInfo(String name, String primaryKey) {
		this.name = name;
		this.primaryKey = primaryKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public boolean isTemporaryDisable() {
		return temporaryDisable;
	}

	public void setTemporaryDisable(boolean temporaryDisable) {
		this.temporaryDisable = temporaryDisable;
	}

	public Object getLogMetadata() {
		return logMetadata;
	}

	public void setLogMetadata(Object logMetadata) {
		this.logMetadata = logMetadata;
	}

	public List<ProtectionInfo.AgentSnapshotInfo> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<ProtectionInfo.AgentSnapshotInfo> snapshots) {
		this.snapshots = snapshots;
	}

	public List<ExpiredBackup> getExpiredBackups() {
		return expiredBackups;
	}

	public void setExpiredBackups(List<ExpiredBackup> expiredBackups) {
		this.expiredBackups = expiredBackups;
	}

	/**
	 * One backup to expire: its id, which ExpireBackupOutput.ExpirationResult echoes, its untyped
	 * application metadata and the destination that holds it.
	 */
	public static class ExpiredBackup {

		private String backupId;
		private Object appMetadata;
		private BackupDestination backupDestination;

		public String getBackupId() {
			return backupId;
		}

		public void setBackupId(String backupId) {
			this.backupId = backupId;
		}

		public Object getAppMetadata() {
			return appMetadata;
		}

		public void setAppMetadata(Object appMetadata) {
			this.appMetadata = appMetadata;
		}

		public BackupDestination getBackupDestination() {
			return backupDestination;
		}

		public void setBackupDestination(BackupDestination backupDestination) {
			this.backupDestination = backupDestination;
		}
	}

	public static class BackupDestination {

		private String destinationType;
		private String cloudServiceUrl;
		private String bucket;
		private String cloudServiceType;
		private String cloudServiceInterface;
		/**
		 * The two credential fields have the same type but are separate; setting one never fills
		 * the other.
		 */
		private ApplicationCredentials.Credentials credential;
		private ApplicationCredentials.Credentials encryptionCredential;
		private Certificate certificate;

		public String getDestinationType() {
			return destinationType;
		}

		public void setDestinationType(String destinationType) {
			this.destinationType = destinationType;
		}

		public String getCloudServiceUrl() {
			return cloudServiceUrl;
		}

		public void setCloudServiceUrl(String cloudServiceUrl) {
			this.cloudServiceUrl = cloudServiceUrl;
		}

		public String getBucket() {
			return bucket;
		}

		public void setBucket(String bucket) {
			this.bucket = bucket;
		}

		public String getCloudServiceType() {
			return cloudServiceType;
		}

		public void setCloudServiceType(String cloudServiceType) {
			this.cloudServiceType = cloudServiceType;
		}

		public String getCloudServiceInterface() {
			return cloudServiceInterface;
		}

		public void setCloudServiceInterface(String cloudServiceInterface) {
			this.cloudServiceInterface = cloudServiceInterface;
		}

		public ApplicationCredentials.Credentials getCredential() {
			return credential;
		}

		public void setCredential(ApplicationCredentials.Credentials credential) {
			this.credential = credential;
		}

		public ApplicationCredentials.Credentials getEncryptionCredential() {
			return encryptionCredential;
		}

		public void setEncryptionCredential(ApplicationCredentials.Credentials encryptionCredential) {
			this.encryptionCredential = encryptionCredential;
		}

		public Certificate getCertificate() {
			return certificate;
		}

		public void setCertificate(Certificate certificate) {
			this.certificate = certificate;
		}
	}

	/**
	 * Reference to a certificate by url and session id, attached to a destination.
	 */
	public static class Certificate {

		private String url;
		private String sessionId;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}
	}
}
