/*
 * Holds the answer to a snapshot deletion, nested like the request: instances by id, each holding
 * databases by id, and each database with its own success flag and the snapshots it reports. The
 * top-level success and partial flags are independent booleans that this class never derives from,
 * or checks against, the per-database flags. Every list may be null when the answer lacks it.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import java.util.List;

/**
 * An application agent's answer to a snapshot deletion: overall success, partial success, and the databases whose snapshots it deleted.
 */
public class DeleteSnapshotOutput {

	/**
	 * Overall outcome; false by default, so a missing value reads as failure.
	 */
	private boolean issuccess;
	/**
	 * Separate from issuccess; nothing here prevents both flags from being true or both false.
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

		/**
		 * Expected to match the id of an InstanceInputInfo in the request.
		 */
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

		/**
		 * Expected to match a DatabaseInputInfo primary key from the request.
		 */
		private String id;
		private boolean issuccess;
		/**
		 * Same snapshot type as DatabaseInputInfo.snapshots.
		 */
		private List<ProtectionInfo.AgentSnapshotInfo> snapshots;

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

		public List<ProtectionInfo.AgentSnapshotInfo> getSnapshots() {
			return snapshots;
		}

		public void setSnapshots(List<ProtectionInfo.AgentSnapshotInfo> snapshots) {
			this.snapshots = snapshots;
		}
	}
}
