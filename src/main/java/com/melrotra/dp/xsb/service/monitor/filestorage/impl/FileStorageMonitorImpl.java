/*
 * Loads disk monitor definitions at startup from a JSON file named by the diskconfig property, and
 * reads an optional alert frequency from a properties file. It then schedules one
 * FileStorageMonitorTask per definition on a scheduler with a single shared thread. Each task
 * calls back into this bean to get catalog space adjustments and to publish its latest
 * FileStorageStatusEvent. That event is kept per monitor name and pushed to every available status
 * listener. Warning and error thresholds come from global preferences when set, else from each
 * definition, and are fixed when the task is built.
 */
package com.melrotra.dp.xsb.service.monitor.filestorage.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEventImpl;
import com.melrotra.dp.xsb.commons.events.listener.FileStorageStatusEventListener;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dao.StatisticsDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.monitor.filestorage.FileStorageMonitor;
import com.melrotra.dp.xsb.service.monitor.filestorage.FileStorageMonitorConfiguration;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class FileStorageMonitorImpl implements FileStorageMonitor {
	Logger logger = LoggerFactory.getLogger(FileStorageMonitorImpl.class);

	@Value("${diskconfig}")
	private String diskConfig;

	public static int KILO_UNIT = 1024;
	private static final String ALERTFREQUENCY = "alertfrequency";
	/**
	 * Used when the properties file is absent, lacks the key, or fails to load; the value is in
	 * seconds and is passed unchanged to every task.
	 */
	private static final long DEFAULT_ALERT_FREQUENCY = 60 * 60;// 60 minutes in seconds

	private ScheduledExecutorService schedService;
	private Long alertFrequency = null;
	private AuthService authService;
	@Autowired
	private MessageSource messageResource;

	@Autowired
	private NotificationDAO notification;

	@Autowired
	private StorageDAO storageDao;

	@Autowired
	private StatisticsDAO statisticsDAO;

	@Autowired
	private CatalogManager catalogManager;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	private ServiceInstances<FileStorageStatusEventListener> hpInstanceFactories;
	/**
	 * Monitor definitions keyed by name; a later JSON entry with the same name replaces an earlier
	 * one.
	 */
	private Map<String, FileStorageMonitorConfiguration> configs = new ConcurrentHashMap<String, FileStorageMonitorConfiguration>();
	private Map<String, ScheduledFuture<?>> scheduledTask = new ConcurrentHashMap<String, ScheduledFuture<?>>();
	/**
	 * Latest status published by each task, keyed by monitor name and replaced on every run.
	 */
	private Map<String, FileStorageStatusEvent> results = new ConcurrentHashMap<String, FileStorageStatusEvent>();

	public AuthService getAuthService() {
		return authService;
	}

	@Autowired
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	/**
	 * Runs once after injection, so the DAOs, preference factory and listener provider are already
	 * set when tasks are built.
	 */
	@PostConstruct
	public void init() {
		logger.info("Initializing  FileStorageMonitorImpl.  Configuration file :" + diskConfig);
		File f = new File(diskConfig);

		FileStorageMonitorConfiguration[] configArray = null;
		// If the file is missing or fails to parse, configs stays empty and no monitor is
		// scheduled.
		if (f.exists()) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				configArray = mapper.readValue(f, FileStorageMonitorConfiguration[].class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}// end try

			if (configArray != null) {
				for (FileStorageMonitorConfiguration config : configArray) {
					configs.put(config.getName(), config);
				}
			}
		}
		// Set before the properties file is read so that a missing file or key leaves the one-hour
		// default.
		alertFrequency = DEFAULT_ALERT_FREQUENCY;

		String propertyFile = "repository/usr/com.melrotra.dp.xsb.service.monitor.properties";
		File fp = new File(propertyFile);
		if (fp.exists()) {
			Properties props = new Properties();

			try {
				props.load(new FileInputStream(propertyFile));
				for (String key : props.stringPropertyNames()) {
					String value = props.getProperty(key);
					// The key match ignores case; a non-numeric value throws inside the try, which
					// is swallowed and leaves the previous value.
					if (key.compareToIgnoreCase(ALERTFREQUENCY) == 0) {
						alertFrequency = Long.parseLong(value);
					}
				}
			} catch (Exception e) {

			}
		}
		startMonitor();
	}

	private void startMonitor() {
		// One thread serves every monitor, so a slow run delays the others.
		schedService = Executors.newScheduledThreadPool(1);
		for (String key : configs.keySet()) {
			FileStorageMonitorConfiguration config = configs.get(key);

			// Thresholds are resolved here once; a preference changed later reaches a task only
			// when it is rebuilt.
			FileStorageMonitorTask task = new FileStorageMonitorTask(config, this, notification, storageDao,
					messageResource, alertFrequency, authService, getTargetFreespaceWarnPercentage(config),
					getTargetFreespaceErrorPercentage(config));

			// Start FileMonitor
			try {
				// The first run comes 60 seconds after startup, then every getFrequency() seconds;
				// a zero or negative frequency makes scheduleAtFixedRate throw, which only skips
				// this monitor.
				scheduledTask.put(config.getName(),
						schedService.scheduleAtFixedRate(task, 60, config.getFrequency(), TimeUnit.SECONDS));
			} catch (IllegalArgumentException e) {
				logger.error("Monitor " + config.getName() + " not scheduled, invalid frequency: " + config.getFrequency(), e);
			}
		}
	}

	@Override
	public void addConfiguration(FileStorageMonitorConfiguration config) {
	}

	@Override
	public void removeConfiguration(String name) {
	}

	@Override
	public List<FileStorageMonitorConfiguration> getConfigurations() {
		return new ArrayList<>(configs.values());
	}

	@Override
	public List<FileStorageStatusEvent> getFileStorageStatus() {
		return new ArrayList<>(results.values());
	}

	@Override
	public FileStorageStatusEvent getFileStorageStatus(String name) {
		// Returns null for a name no task has reported yet.
		if (results.containsKey(name)) {
			return results.get(name);
		}
		return null;
	}

	/**
	 * Space to add back to a monitored volume's free space, chosen by catalog name ignoring case:
	 * CONFIGCATALOG uses the statistics DAO and JOBCATALOG the catalog manager. Any other name
	 * returns null, which the task treats as zero.
	 */
	public Long getSpaceToAdjust(String catalogName) {
		Long adjustValue = null;
		if (catalogName.equalsIgnoreCase("CONFIGCATALOG")) {
			adjustValue = statisticsDAO.getStatistics().getAvailableSize();
		}
		else if (catalogName.equalsIgnoreCase("JOBCATALOG")) {
			adjustValue = catalogManager.getStatistics().getAvailableSize();
		}
		return adjustValue;
	}


	/**
	 * Called by each task at the end of every run; the status is stored before notifying so
	 * sendMessageToAllInstances finds it, and a failure while notifying is logged without reaching
	 * the task.
	 */
	public void setFileStorageStatus(String name, FileStorageStatusEventImpl status) {

		((Map) this.results).put(name, status);

		try {
			sendMessageToAllInstances(name);
		} catch (Exception e) {
			logger.info("",e);
		}

	}

	/**
	 * Does nothing when no listener provider was injected; a listener that throws is logged and
	 * the remaining listeners still get the event.
	 */
	private void sendMessageToAllInstances(String name) {
		if (hpInstanceFactories != null && results.containsKey(name)) {
			FileStorageStatusEvent event = results.get(name);

			List<FileStorageStatusEventListener> instances = hpInstanceFactories.getAvailableSvcInstances();
			for (FileStorageStatusEventListener instance : instances) {
				try {
					instance.OnMessage(event);
				} catch (Exception e) {
					logger.info("",e);
				}
			}

		}
	}

	public ServiceInstances<FileStorageStatusEventListener> getHpInstanceFactories() {
		return hpInstanceFactories;
	}

	@Autowired
	public void setHpInstanceFactories(ServiceInstances<FileStorageStatusEventListener> hpInstanceFactories) {
		this.hpInstanceFactories = hpInstanceFactories;
	}

	public MessageSource getMessageResource() {
		return messageResource;
	}

	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	private Long getTargetFreespaceWarnPercentage(FileStorageMonitorConfiguration config) {
		return getGlobalPrefThreshold("pref.protection.protectionprovider.targetfreespacewarnpercentage", config.getWarnPercent());
	}

	private Long getTargetFreespaceErrorPercentage(FileStorageMonitorConfiguration config) {
		return getGlobalPrefThreshold("pref.protection.protectionprovider.targetfreespaceerrorpercentage", config.getErrorPercent());
	}

	/**
	 * Preferences hold a free-space percentage while tasks compare used space, so the value is
	 * inverted: a preference of 20 gives 80 percent used. A missing preference, a non-Integer
	 * value or any lookup failure keeps the definition's default unchanged.
	 */
	private Long getGlobalPrefThreshold(String prefName, Long defaultThreshold) {
		Long freeSpaceForSnapshotThreshold = defaultThreshold;
		if (prefName == null) {
			return freeSpaceForSnapshotThreshold;
		}
		try {
			Integer val = (Integer) preferenceServiceFactory.getService().getValue(prefName);
			if (val != null) {
				freeSpaceForSnapshotThreshold = 100L - val.longValue();
			}
		} catch (Exception ex) {
			logger.info("reason " + ex);
		}
		return freeSpaceForSnapshotThreshold;
	}
}
