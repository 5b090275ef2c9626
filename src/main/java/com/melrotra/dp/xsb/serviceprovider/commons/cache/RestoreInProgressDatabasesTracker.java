/*
 * Keeps a process-wide static map from a database primary key to the restore session working on
 * it, so any code can register, look up and clear a database. All access goes through a
 * synchronized map, so each single call is atomic, but a lookup followed by an add is not.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestoreInProgressDatabasesTracker {
	/**
	 * Static, so entries stay until they are removed; nothing here expires them.
	 */
	private static Map<String, RestoreInProgressDatabase> m_restoreInProgressDatabases = Collections.synchronizedMap(new HashMap<>());

	private static final Logger logger = LoggerFactory.getLogger(RestoreInProgressDatabasesTracker.class);

	public static class RestoreInProgressDatabase {
		public RestoreInProgressDatabase(String primaryKey, String sessionId) {
			super();
			setPrimaryKey(primaryKey);
			setSessionId(sessionId);
		}

		
		private String primaryKey;
		private String sessionId;
		public String getPrimaryKey() {
			return primaryKey;
		}
		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}
		public String getSessionId() {
			return sessionId;
		}
		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}
	}


	public static void addToRestoreInProgressDatabasesTracker(RestoreInProgressDatabase restoreInProgressDatabase) {
		logger.info("RestoreInProgressDatabasesTracker : Addind database with key:" + restoreInProgressDatabase.getPrimaryKey());
		// A second add with the same primary key replaces the earlier session.
		m_restoreInProgressDatabases.put(restoreInProgressDatabase.getPrimaryKey(), restoreInProgressDatabase);
	}


	/**
	 * Returns null when the key is not tracked.
	 */
	public static RestoreInProgressDatabase getFromRestoreInProgressDatasesTracker(String primaryKey) {
		return m_restoreInProgressDatabases.get(primaryKey);
	}


	public static void removeFromRestoreInProgressDatabasesTracker (String dbPrimaryKey) {
		logger.info("RestoreInProgressDatabasesTracker : Removing key:" + dbPrimaryKey);
		// Removing a key that is not present only logs and changes nothing.
		m_restoreInProgressDatabases.remove(dbPrimaryKey);
	}
}
