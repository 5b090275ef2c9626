/*
 * Describes one application instance sent to an agent; the delete, expire and disable-log-backup
 * inputs each hold a list of these. Its databases list holds the per-database details, and
 * relatedFolders carries folder entries with their own keys and untyped discovery metadata. The
 * four-argument constructor leaves relatedFolders null, so callers must set it separately when
 * folders matter.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import java.util.List;

/**
 * An application instance that an application agent is asked to act on: its type, name, id, databases and related folders.
 */
public class InstanceInputInfo {

	private String applicationType;
	private String name;
	private String id;
	/**
	 * Stores the caller's list reference; later changes to that list show up here.
	 */
	private List<DatabaseInputInfo> databases;
	/**
	 * Null unless set, because neither constructor fills it.
	 */
	private List<RelatedFolder> relatedFolders;

	public InstanceInputInfo() {
	}

	/**
	 * Fills every field but relatedFolders; for example, passing a list of two databases keeps
	 * that very list, not a copy.
	 */
	public InstanceInputInfo(String applicationType, String name, String id, List<DatabaseInputInfo> databases) {
		this.applicationType = applicationType;
		this.name = name;
		this.id = id;
		this.databases = databases;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<DatabaseInputInfo> getDatabases() {
		return databases;
	}

	public void setDatabases(List<DatabaseInputInfo> databases) {
		this.databases = databases;
	}

	public List<RelatedFolder> getRelatedFolders() {
		return relatedFolders;
	}

	public void setRelatedFolders(List<RelatedFolder> relatedFolders) {
		this.relatedFolders = relatedFolders;
	}

	public static class RelatedFolder {

		private String name;
		private String subType;
		private String primaryKey;
		/**
		 * Untyped and passed along unchanged.
		 */
		private Object discoveryMetadata;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSubType() {
			return subType;
		}

		public void setSubType(String subType) {
			this.subType = subType;
		}

		public String getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}

		public Object getDiscoveryMetadata() {
			return discoveryMetadata;
		}

		public void setDiscoveryMetadata(Object discoveryMetadata) {
			this.discoveryMetadata = discoveryMetadata;
		}
	}
}
