/*
 * Holds the answer to a backup expiration, nested instance by id, then database by id, then one
 * result per backup. Each ExpirationResult carries the backupId of an ExpiredBackup from the
 * request, so callers match results to backups by that id. The top-level success and partial flags
 * are independent of the nested results, and any list may be null.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import java.util.List;

/**
 * An application agent's answer to an expiration: overall success, partial success, and each database's result by backup.
 */
public class ExpireBackupOutput {

	/**
	 * False by default, so an answer without it reads as failure.
	 */
	private boolean issuccess;
	/**
	 * Not derived from the per-backup results; both flags can hold any combination.
	 */
	private boolean partial;
	private List<Instance> instances;

	public boolean isIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	public List<Instance> getInstances() {
		return instances;
	}

	public void setInstances(List<Instance> instances) {
		this.instances = instances;
	}

	public static class Instance {

		private String id;
		private List<Database> databases;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<Database> getDatabases() {
			return databases;
		}

		public void setDatabases(List<Database> databases) {
			this.databases = databases;
		}
	}

	public static class Database {

		private String id;
		/**
		 * One entry per expired backup the agent reports; any backups it leaves out simply have no
		 * result here.
		 */
		private List<ExpirationResult> expirationResults;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<ExpirationResult> getExpirationResults() {
			return expirationResults;
		}

		public void setExpirationResults(List<ExpirationResult> expirationResults) {
			this.expirationResults = expirationResults;
		}
	}

	public static class ExpirationResult {

		/**
		 * Echoes DatabaseInputInfo.ExpiredBackup.backupId from the request.
		 */
		private String backupId;
		private boolean issuccess;

		public String getBackupId() {
			return backupId;
		}

		public void setBackupId(String backupId) {
			this.backupId = backupId;
		}

		public boolean isIssuccess() {
			return issuccess;
		}

		public void setIssuccess(boolean issuccess) {
			this.issuccess = issuccess;
		}
	}
}
