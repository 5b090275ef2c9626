/*
 * Holds the answer to disabling log backup as one flat list of per-database results, not grouped
 * by instance. LogBackupHelper indexes these results by id, so with duplicate ids the last entry
 * wins. A database with no entry, or with issuccess false, counts as not disabled.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import java.util.List;

/**
 * An application agent's answer to disabling log backup: overall success and each database's result.
 */
public class DisableLogBackupOutput {

	/**
	 * processDisableLogBackupResults decides from the per-database entries alone and never reads
	 * this flag.
	 */
	private boolean issuccess;
	private List<DatabaseResult> databases;

	public boolean isIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	public List<DatabaseResult> getDatabases() {
		return databases;
	}

	public void setDatabases(List<DatabaseResult> databases) {
		this.databases = databases;
	}

	public static class DatabaseResult {

		/**
		 * Matched against DatabaseInputInfo primary keys.
		 */
		private String id;
		private boolean issuccess;
		/**
		 * Appended to the log line when the database stays enabled; an absent entry logs no
		 * reason.
		 */
		private String errorMessage;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public boolean isIssuccess() {
			return issuccess;
		}

		public void setIssuccess(boolean issuccess) {
			this.issuccess = issuccess;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}
}
