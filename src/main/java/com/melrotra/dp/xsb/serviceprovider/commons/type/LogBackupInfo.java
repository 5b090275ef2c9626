/*
 * Tracks log backup settings as a two-level map, keyed by app server id and then by database key,
 * plus a separate map of mount metadata per app server. Both maps are created only on the first
 * add, so every reader treats a null map as empty. Removing an app server's last database drops
 * that server's entry. canBeDeleted reports true only when no log backup entries and no mount
 * metadata remain, and a deprecated flat map can only be read or cleared.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ScheduleInfo;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LogBackupInfo extends DTOProviderBase {
	/**
	 * Per-database log backup record holding the names and keys of the database and its instance,
	 * and its schedule. It also holds a metadata object that stays null until setMetaData is
	 * called.
	 */
	public static class DatabaseLogBackupInfo {
		private String databaseName;
		private String databasePk;
		private String instanceName;
		private String instancePk;
		private ScheduleInfo scheduleInfo;
		private Object metaData;

		public DatabaseLogBackupInfo(String databaseName, String databasePk, String instanceName, String instancePk,
				ScheduleInfo scheduleInfo) {
			this.databaseName = databaseName;
			this.databasePk = databasePk;
			this.instanceName = instanceName;
			this.instancePk = instancePk;
			this.scheduleInfo = scheduleInfo;
		}

		public String getDatabaseName() {
			return databaseName;
		}

		public void setDatabaseName(String databaseName) {
			this.databaseName = databaseName;
		}

		public String getDatabasePk() {
			return databasePk;
		}

		public void setDatabasePk(String databasePk) {
			this.databasePk = databasePk;
		}

		public String getInstanceName() {
			return instanceName;
		}

		public void setInstanceName(String instanceName) {
			this.instanceName = instanceName;
		}

		public String getInstancePk() {
			return instancePk;
		}

		public void setInstancePk(String instancePk) {
			this.instancePk = instancePk;
		}

		public ScheduleInfo getScheduleInfo() {
			return scheduleInfo;
		}

		public void setScheduleInfo(ScheduleInfo scheduleInfo) {
			this.scheduleInfo = scheduleInfo;
		}

		public Object getMetaData() {
			return metaData;
		}

		public void setMetaData(Object metaData) {
			this.metaData = metaData;
		}

	}
	
	// appserver id /database pk/ log backup info
	private Map<String, Map<String, DatabaseLogBackupInfo>> appServerLogBackupInfos;
	// appserver id / mount meta data
	private Map<String, Object> mountMetaData;

	private String applicationType;

	/**
	 * Nothing in this class fills this map; it can only be read through getLogBackupInfos or set
	 * to null through clearLogBackupInfos.
	 */
	@Deprecated
	private Map<String, DatabaseLogBackupInfo> logBackupInfos;
	
	/**
	 * Returns an immutable empty map when no entries exist or the server is absent. A server that
	 * is present yields its live inner map, so edits through it change this object. A server key
	 * mapped to null makes getOrDefault return null.
	 */
	public Map<String, DatabaseLogBackupInfo> getAppServerLogBackupInfos(String appServerId) {
		if (appServerLogBackupInfos == null) {
			return Collections.emptyMap();
		}
		return appServerLogBackupInfos.getOrDefault(appServerId, Collections.emptyMap());
	}

	/**
	 * Looks up the server's map and then the database inside it, returning null at the first
	 * missing level. A null result therefore means the server is absent, the database is absent,
	 * or a null info was stored.
	 */
	public DatabaseLogBackupInfo getAppServerLogBackupInfo(String appServerId, String databaseId) {
		if (appServerLogBackupInfos == null) {
			return null;
		}
		Map<String, DatabaseLogBackupInfo> appServerBackupInfos = appServerLogBackupInfos.get(appServerId);
		if (appServerBackupInfos == null) {
			return null;
		}
		return appServerBackupInfos.get(databaseId);
	}

	/**
	 * Collects every app server whose inner map holds the database key, skipping null inner maps.
	 * For example, if server A has db1 and db2 and server B has db2, asking for db2 gives {A, B}
	 * and db1 gives {A}. The result is a new HashSet the caller may modify.
	 */
	public Collection<String> getAllLogEnabledAppServerIdsForDatabase(String databaseId) {
		Collection<String> appServerIds = new HashSet<String>();
		if (appServerLogBackupInfos == null) {
			return appServerIds;
		}

		for (Map.Entry<String, Map<String, DatabaseLogBackupInfo>> entry : appServerLogBackupInfos.entrySet()) {
			Map<String, DatabaseLogBackupInfo> infos = entry.getValue();
			if (infos == null) {
				continue;
			}
			if (!infos.containsKey(databaseId)) {
				continue;
			}
			appServerIds.add(entry.getKey());
		}
		return appServerIds;
	}

	/**
	 * Creates the outer and inner maps on demand, then puts the info, replacing any earlier entry
	 * for the same server and database.
	 */
	public void addAppServerLogBackupInfo(String appServerId, String databaseId, DatabaseLogBackupInfo logBackupInfo) {
		if (appServerLogBackupInfos == null) {
			appServerLogBackupInfos = new HashMap<>();
		}
		Map<String, DatabaseLogBackupInfo> appServerBackupInfos = appServerLogBackupInfos.get(appServerId);
		if (appServerBackupInfos == null) {
			appServerBackupInfos = new HashMap<>();
			appServerLogBackupInfos.put(appServerId, appServerBackupInfos);
		}
		appServerBackupInfos.put(databaseId, logBackupInfo);
	}

	public void removeAppServerLogBackupInfo(String appServerId, String databaseId) {
		if (appServerLogBackupInfos == null) {
			return;
		}
		Map<String, DatabaseLogBackupInfo> appServerBackupInfos = appServerLogBackupInfos.get(appServerId);
		if (appServerBackupInfos == null) {
			return;
		}
		appServerBackupInfos.remove(databaseId);
		// Dropping the emptied inner map means a server whose last database is removed no longer
		// shows in getLogBackupEnabledAppServers.
		if (appServerBackupInfos.isEmpty()) {
			appServerLogBackupInfos.remove(appServerId);
		}
	}

	/**
	 * True only when both the log backup entries and the mount metadata are empty.
	 */
	public boolean canBeDeleted() {
		return noLogBackupMetaDataRemaining() && noMountMetatDataRemaining();

	}

	/**
	 * Returns false as soon as any inner map has an entry, so servers left with empty inner maps
	 * do not block deletion.
	 */
	private boolean noLogBackupMetaDataRemaining() {
		if (appServerLogBackupInfos == null || appServerLogBackupInfos.size() == 0) {
			return true;
		}

		for (Map.Entry<String, Map<String, DatabaseLogBackupInfo>> entry : appServerLogBackupInfos
				.entrySet()) {
			Map<String, DatabaseLogBackupInfo> infos = entry.getValue();
			if (infos.size() != 0) {
				return false;
			}
		}
		return true;
	}

	private boolean noMountMetatDataRemaining() {
		// Any key counts as remaining, even one mapped to null, because size counts it.
		if (mountMetaData == null || mountMetaData.size() == 0) {
			return true;
		}

		return false;
	}
	
	public Collection<String> getLogBackupEnabledAppServers() {
		if (appServerLogBackupInfos == null) {
			return Collections.<String>emptySet();
		}
		// This is the live key set, so removing a key from it removes that server's log backup
		// entries.
		return appServerLogBackupInfos.keySet();
	}

	public Collection<String> getAppServersWithMountMetaData() {
		if (mountMetaData == null) {
			return Collections.<String>emptySet();
		}
		// This is the live key set of the mount map, so removing from it removes that server's
		// mount metadata.
		return mountMetaData.keySet();
	}

	/**
	 * Returns null both when no mount map exists and when the server has no entry.
	 */
	public Object getAppServerMountMetaData(String appServerId) {
		if (mountMetaData == null) {
			return null;
		}
		return mountMetaData.get(appServerId);
	}

	public void removeAppServerMountMetaData(String appServerId) {
		if (mountMetaData == null) {
			return;
		}
		mountMetaData.remove(appServerId);
	}

	/**
	 * Creates the map on first use, and a second call for the same server replaces the earlier
	 * metadata.
	 */
	public void addToMountMetaData(String appServerId, Object metaData) {
		if (mountMetaData == null) {
			mountMetaData = new HashMap<>();
		}
		mountMetaData.put(appServerId, metaData);
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	@Deprecated
	public Map<String, DatabaseLogBackupInfo> getLogBackupInfos() {
		return logBackupInfos;
	}
	
	/**
	 * Sets the field to null rather than emptying it, so getLogBackupInfos returns null
	 * afterwards.
	 */
	@Deprecated
	public void clearLogBackupInfos() {
		logBackupInfos = null;
	}
}
