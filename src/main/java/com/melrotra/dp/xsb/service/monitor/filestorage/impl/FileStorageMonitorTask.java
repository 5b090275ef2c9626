/*
 * Runs one scheduled check for a single monitor definition: either the file system holding a
 * configured path, or, for the monitor named vsnap, every vsnap storage pool known to the storage
 * DAO. Used space is compared with warning and error percentages. At or above the warning level,
 * an alert is built and passed to the notification DAO with a flag derived from the newest
 * matching alert and the alert frequency. Path checks also build a status event that is handed
 * back to the owning FileStorageMonitorImpl on every run.
 */
package com.melrotra.dp.xsb.service.monitor.filestorage.impl;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBAlert;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEventImpl;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.ServerSpaceInfo;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.monitor.filestorage.FileStorageMonitorConfiguration;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public class FileStorageMonitorTask implements Runnable {
	Logger logger = LoggerFactory.getLogger(FileStorageMonitorTask.class);

	/**
	 * Bytes per megabyte, used to show free space in MB in alert messages.
	 */
	private static final int MEGABYTES = 1024 * 1024;
	/**
	 * Sort field used to find the newest existing alert.
	 */
	private static final String NOTIFICATION_TIME = "notificationTime";
	private static final String VSNAP = "vsnap";

	private FileStorageMonitorImpl parent;
	private FileStorageMonitorConfiguration config;
	private NotificationDAO notification;
	private StorageDAO storageDao;
	/**
	 * Start time of the current run in epoch milliseconds, compared against earlier alerts.
	 */
	private Long indexTime;
	private Long alertFrequency; //in seconds
	private AuthService authService = null;
	/**
	 * Used-space percentages; a negative warning value turns off alerting.
	 */
	Long freespaceWarnPercentage;
	Long freespaceErrorPercentage;

	public FileStorageMonitorConfiguration getConfig() {
		return config;
	}

	FileStorageMonitorTask(FileStorageMonitorConfiguration config, FileStorageMonitorImpl parent, NotificationDAO notification, StorageDAO storageDao,
			MessageSource messageResource, Long alertFrequency, AuthService authService, Long freespaceWarnPercentage, Long freespaceErrorPercentage) {
		this.config = config;
		this.parent = parent;
		this.notification = notification;
		this.storageDao = storageDao;
		this.indexTime = 0L;
		this.alertFrequency = alertFrequency;
		this.authService = authService;
		this.freespaceWarnPercentage = freespaceWarnPercentage;
		this.freespaceErrorPercentage = freespaceErrorPercentage;
	}

	public NotificationDAO getNotification() {
		return notification;
	}

	public void setNotification(NotificationDAO notification) {
		this.notification = notification;
	}

	/**
	 * Every exception is caught because scheduleAtFixedRate stops repeating a task whose run
	 * throws.
	 */
	@Override
	public void run() {

		try {
			indexTime = new Date().getTime();
			// The name match ignores case; a vsnap monitor checks storage pools instead of a file
			// system.
			if (config.getName().equalsIgnoreCase(VSNAP))
				monitorVsnap(config.getPath());
			else
				monitorPath(config.getPath());
		} catch (Exception e) {
		}//end try

	}//end run

	/**
	 * Example with low 80 and high 90: 79.9 gives NORMAL, 80 and 89.99 give WARNING, 90 gives
	 * ERROR.
	 */
	private FileStorageStatusEvent.FileSystemStatus getStatus(long lowMark, long highMark, float current) {
		if (current >= highMark) {
			return FileStorageStatusEvent.FileSystemStatus.ERROR;
		}
		if (current < lowMark) {
			return FileStorageStatusEvent.FileSystemStatus.NORMAL;
		}
		return FileStorageStatusEvent.FileSystemStatus.WARNING;
	}

	private void monitorPath(String path) {

		Path searchPath = Paths.get(path);
		FileStorageStatusEventImpl result = new FileStorageStatusEventImpl();
		result.setName(this.config.getName());
		try {
			FileStore store = Files.getFileStore(searchPath);
			result.setTotalSize(store.getTotalSpace());
			
			//use value from catalog manager or configuration manager for adjustment
			long valueToAdjust = 0;
			// Space counted by the associated catalog is added back as free; an unknown catalog
			// yields null and leaves the adjustment at zero.
			if(config.getAssociatedCatalog()!=null) {
				Long lResult = this.parent.getSpaceToAdjust(config.getAssociatedCatalog());
				if (lResult != null) {
					valueToAdjust = lResult;
				}
			}

			// Example: total 1000, unallocated 200 and adjustment 50 give available 250, used 750
			// and 75.0 percent.
			result.setAvailableSize(store.getUnallocatedSpace()+valueToAdjust);
			result.setUsedSize(store.getTotalSpace() - result.getAvailableSize());
			result.setPercentUsed(this.calculatePercentage(result.getUsedSize(), result.getTotalSize()));

			result.setStatus(getStatus(freespaceWarnPercentage, freespaceErrorPercentage, result.getPercentUsed()));

			// The alert escalates from WARN to ERROR once the error level is also reached. Its
			// thresholds are converted back to free-space terms, so an error level of 90 percent
			// used is stored as 10.
			if (freespaceWarnPercentage >= 0 && result.getPercentUsed() >= freespaceWarnPercentage) {
				String volumeName = config.getName();
				String type = XSBMessageType.WARN.name();
				long thresholdPercent = freespaceWarnPercentage;
				
		        if (freespaceErrorPercentage >= 0 && result.getPercentUsed() >= freespaceErrorPercentage) {
		        	type = XSBMessageType.ERROR.name();
		        	thresholdPercent = freespaceErrorPercentage;
	        	}
				AlertDTO alert = createAlert(type,  XSBAlert.SYSTEM_DISK_SPACE_LOW.name(), XSBCategory.SYSTEM.name(), volumeName, null, null, path, result.getTotalSize(), (result.getTotalSize()-result.getUsedSize()), (100-result.getPercentUsed()),(100-freespaceWarnPercentage), (100-freespaceErrorPercentage), thresholdPercent);
				// checkUnique stays true when there is no earlier alert, when the lookup fails, or
				// when the newest alert is still inside the alert frequency window; it becomes
				// false only after the window has passed.
				boolean checkUnique = true;
				try {
					// Only the single newest alert with the same name, category, type, subtype and
					// source is fetched, so a WARN alert is not matched against an earlier ERROR.
					AlertSearchCriteria sC = new AlertSearchCriteria();
					List<SortCriteria> sList = new ArrayList<SortCriteria>();
					sC.setNames(Arrays.asList(XSBAlert.SYSTEM_DISK_SPACE_LOW.name()));
					sC.setCategories(Arrays.asList(XSBCategory.SYSTEM.name()));
					sC.setTypes(Arrays.asList(type));
					sC.setSubTypes(Arrays.asList(XSBSubtype.ALERT.name()));
					sC.setSources(Arrays.asList(volumeName));

					SortCriteria o = new SortCriteria(NOTIFICATION_TIME, SortCriteria.SortOrderType.DESCENDING);
					sList.add(o);
					sC.setSortCriteria(sList);
					sC.setStartIndex(0);
					sC.setRequestCount(1);
					List<AlertDTO> alerts = notification.searchAlerts(sC);
					if (alerts.size() > 0) {
						AlertDTO dto = alerts.get(0);
						// Example: with alertFrequency 3600 the window is 3,600,000 ms, so an
						// alert first raised more than an hour before this run started turns
						// checkUnique off.
						if ((dto.getFirst() + (alertFrequency * 1000)) < indexTime) {
							checkUnique = false;
						}
					}
				} catch (Exception e) {

				}
				notification.addAlert(alert, checkUnique);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Published on every run, whether or not an alert was raised.
		parent.setFileStorageStatus(this.config.getName(), result);
	}//end monitor

	/**
	 * Fills the passed spaceInfo in place from the stored statistics; storageId must parse as a
	 * long.
	 */
	private ServerSpaceInfo checkPoolSpace(SessionIdentifier sessionId, String storageId, ServerSpaceInfo spaceInfo) {
		StorageCommonDTO storage = storageDao.read(Long.valueOf(storageId));
		StorageCommonDTO.StorageStatisticsDTO statistics = storage.getStatistics();

		spaceInfo.update(statistics.getSizeTotal(), statistics.getSizeUsed());

		return spaceInfo;
	}

	/**
	 * Checks every storage whose type is vsnap, ignoring case. An exception outside the alert
	 * lookup ends the pass for the remaining storages.
	 */
	private void checkStorageSpace(SessionIdentifier sessionId) {
		try {
			List<StorageCommonDTO> storageList = storageDao.listAll();

			for (StorageCommonDTO storage : storageList) {
				//only for storage of type vsnap
				ServerSpaceInfo spaceInfo = new ServerSpaceInfo(0L, 0L);

				String type = storage.getStorageType();
				String storageId = String.valueOf(storage.getId());
				String storageName = storage.getName();

				if (type.compareToIgnoreCase(VSNAP) == 0) {
					this.checkPoolSpace(sessionId, storageId, spaceInfo);

					// Pools with zero total are skipped so the percentages never divide by zero.
					if (spaceInfo.getTotalSpace() > 0) {
						// Example: total 1000 and used 850 give 15 percent free and 85 percent
						// used.
						float freePercent = (float) (1.0 * (float) (spaceInfo.getTotalSpace() - spaceInfo.getUsedSpace()) / (float) spaceInfo.getTotalSpace());
						float usedPercent = (float) (1.0 * ((float) spaceInfo.getUsedSpace() / (float) spaceInfo.getTotalSpace()));

						spaceInfo.setFreePercent(freePercent * 100);
						spaceInfo.setUsedPercent(usedPercent * 100);

						if (freespaceWarnPercentage >= 0 && spaceInfo.getUsedPercent() >= freespaceWarnPercentage) {
							String mType = XSBMessageType.WARN.name();
							long thresholdPercent = freespaceWarnPercentage;

							if (freespaceErrorPercentage >= 0 && spaceInfo.getUsedPercent() >= freespaceErrorPercentage) {
								mType = XSBMessageType.ERROR.name();
								thresholdPercent = freespaceErrorPercentage;
							}
							
							// The alert source is the storage name together with its id, and the
							// monitor name fills the path slot of the message.
							AlertDTO alert = createAlert(mType, XSBAlert.VSNAP_STORAGE_SPACE_LOW.name(), XSBCategory.STORAGE.name(), storageName, storageId, null, config.getName(), spaceInfo.getTotalSpace(), (spaceInfo.getTotalSpace() - spaceInfo.getUsedSpace()), spaceInfo.getFreePercent(), (100 - freespaceWarnPercentage), (100 - freespaceErrorPercentage), thresholdPercent);
							boolean checkUnique = true;
							try {
								AlertSearchCriteria sC = new AlertSearchCriteria();
								List<SortCriteria> sList = new ArrayList<SortCriteria>();
								sC.setNames(Arrays.asList(XSBAlert.VSNAP_STORAGE_SPACE_LOW.name()));
								sC.setCategories(Arrays.asList(XSBCategory.STORAGE.name()));
								sC.setTypes(Arrays.asList(mType));
								sC.setSubTypes(Arrays.asList(XSBSubtype.ALERT.name()));
								sC.setSources(Arrays.asList(storageName));

								SortCriteria o = new SortCriteria(NOTIFICATION_TIME, SortCriteria.SortOrderType.DESCENDING);
								sList.add(o);
								sC.setSortCriteria(sList);
								sC.setStartIndex(0);
								sC.setRequestCount(1);
								List<AlertDTO> alerts = notification.searchAlerts(sC);
								if (alerts.size() > 0) {
									AlertDTO dto = alerts.get(0);
									if ((dto.getFirst() + (alertFrequency * 1000)) < indexTime) {
										checkUnique = false;
									}
								}
							} catch (Exception e) {

							}
							notification.addAlert(alert, checkUnique);
						}
					}
				}
			}

		}
		catch (Exception vaex) {

		}
	}

	/**
	 * The admin session is deleted in finally even when the check throws; with a negative warning
	 * threshold no login happens at all.
	 */
	private void monitorVsnap(String path) {
		if (freespaceWarnPercentage >= 0) {
			SessionIdentifier sessionId = null;
			try {
				sessionId = authService.loginAsNativeAdminUser();
				this.checkStorageSpace(sessionId);
			} finally {
				if (sessionId != null) {
					authService.deleteSession(sessionId);
				}
			}
		}
	}

	/**
	 * Warning and error thresholds arrive already in free-space terms, while threshold is the
	 * used-space level that was crossed.
	 */
	private AlertDTO createAlert(String type, String alertName, String category, String volumeName, String storageId, String serverId, String path, long totalSpace, long freeSpace, float percentFree, long warningThreshold, long errorThreshold, long threshold) {
		AlertDTO alert = new AlertDTO();
		alert.setId(null);
		alert.setUUID(null);
		alert.setName(alertName);
		alert.setCategory(category);
		alert.setThreshold(threshold);
		alert.setThresholdWarning(warningThreshold);
		alert.setThresholdError(errorThreshold);
		alert.setType(type);
		alert.setSubType(XSBSubtype.ALERT.name());
		alert.setDataSource(volumeName);
		alert.setStorageId(storageId);
		alert.setServerId(serverId);
		alert.setNotificationTime(null);
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		alert.setRetention(0L);

		// Rounds half-up to two decimals, so 14.996 becomes 15.0.
		float percent = percentFree;
		BigDecimal value = new BigDecimal(percent);
		value = value.setScale(2, RoundingMode.HALF_UP);
		percent = value.floatValue();

		String messageName = "ALERT_SVC_MONITOR_DISK_LOW";
		// Free space is shown in whole MB by long division, so 157,286,400 bytes gives 150. The
		// last value turns the used threshold into free space, so 90 gives 10.
		Object[] params = new Object[] {
				volumeName, path, (freeSpace / MEGABYTES), percent, (100 - threshold)
		};
		alert.setMessage(LogUtil.getLogMessage(null, messageName, params));
		alert.setMessageName(messageName);
		alert.setMessageParams(new ArrayList<>(Arrays.asList(params)));

		return alert;
	}

	/**
	 * Example: used 1 of total 3 gives 33.33.
	 */
	private float calculatePercentage(Long used, Long total) {
		double value = used.floatValue() * 100.0f / total.floatValue();
		// Locale.ROOT keeps a dot as the decimal separator, so Double.valueOf can parse the
		// formatted text whatever the default locale.
		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		Double result = Double.valueOf(twoDForm.format(value));

		return result.floatValue();

	}
}
