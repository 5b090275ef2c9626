package com.melrotra.dp.xsb.serviceprovider.helper.application.cal.logbackup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;

/**
 * Disables the log backup of databases on their application server, unmounts its log volume, and keeps the
 * recovery catalog's log backup record of a job in step.
 */
@Component
public class LogBackupHelper {

	private static final Logger logger = LoggerFactory.getLogger(LogBackupHelper.class);

	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;

	public DisableLogBackupOutput disableLogBackup(AppServer appServer, DisableLogBackupInput input, TaskContext taskContext) {
		return applicationProtectionHelper.disableLogBackup(appServer, input, taskContext);
	}

	/** True when the server reports every database of the input disabled. */
	public boolean processDisableLogBackupResults(List<DatabaseInputInfo> databases, DisableLogBackupOutput output, TaskContext taskContext) {
		Map<String, DisableLogBackupOutput.DatabaseResult> results = new HashMap<>();
		if (output != null && output.getDatabases() != null) {
			output.getDatabases().forEach(r -> results.put(r.getId(), r));
		}
		boolean allDisabled = true;
		for (DatabaseInputInfo database : databases) {
			DisableLogBackupOutput.DatabaseResult result = results.get(database.getPrimaryKey());
			if (result == null || !result.isIssuccess()) {
				logger.info("Log backup of database " + database.getName() + " not disabled"
						+ (result == null ? "" : ": " + result.getErrorMessage()));
				allDisabled = false;
			}
		}
		return allDisabled;
	}

	/** Unmounts the server's log volume and forgets its mount. */
	public void unmountLogVolume(TaskContext taskContext, AppServer appServer, LogBackupInfo logBackupInfo, DisableLogBackupOutput output) {
		Object mount = logBackupInfo.getAppServerMountMetaData(appServer.getId());
		if (mount != null) {
			applicationProtectionHelper.unmountLogVolume(appServer, mount, taskContext);
			logBackupInfo.removeAppServerMountMetaData(appServer.getId());
		}
	}

	/**
	 * Removes the databases from the log backup record (of that server; of every server when it is gone), and
	 * deletes the record once nothing is left in it, else stores it.
	 */
	public void updateLogDisabledDatabasesInfo(AppServer appServer, LogBackupInfo logBackupInfo, List<DatabaseInputInfo> databases,
			ProtectionCatalogProviderContext catalog) {
		for (DatabaseInputInfo database : databases) {
			if (appServer != null) {
				logBackupInfo.removeAppServerLogBackupInfo(appServer.getId(), database.getPrimaryKey());
			} else {
				for (String appServerId : logBackupInfo.getAllLogEnabledAppServerIdsForDatabase(database.getPrimaryKey())) {
					logBackupInfo.removeAppServerLogBackupInfo(appServerId, database.getPrimaryKey());
				}
			}
		}
		String filter = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", logBackupInfo.getPrimaryKey()));
		if (logBackupInfo.canBeDeleted()) {
			catalog.delete(logBackupInfo, filter, FilterCriteria.CollectionCriteria.BASEONLY.name());
		} else {
			// the record's own fields, as the catalog stores them
			Map<String, Object> fields = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
					.convertValue(logBackupInfo, Map.class);
			Map<String, Object> values = new HashMap<>();
			values.put("appServerLogBackupInfos", fields.get("appServerLogBackupInfos"));
			values.put("mountMetaData", fields.get("mountMetaData"));
			catalog.update(logBackupInfo, filter, values, FilterCriteria.CollectionCriteria.BASEONLY.name());
		}
	}
}
