/*
 * Periodically samples host memory and CPU load and raises warning alerts through NotificationDAO,
 * with further checks for disk space, JVM heap and failed job sessions built the same way. At
 * startup init fills the thresholds from defaults or an optional properties file, and registers a
 * listener whose callbacks turn on the CPU check once an auto-update finishes, times out or is
 * interrupted. The scheduled autoMonitor waits monitorDelay seconds on its first run, stamps
 * indexTime with the current time and calls monitor, which runs the system memory and CPU check.
 * Each resource check finds the newest matching alert and compares its first time plus
 * alertFrequency against indexTime to choose the boolean passed to addAlert. The job checks
 * advance a shared lastJobEndTime mark.
 */
package com.melrotra.dp.xsb.service.monitor.impl;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBAlert;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.monitor.AutoUpdateCompleteListener;
import com.melrotra.dp.xsb.service.monitor.MonitorNotificationService;
import com.melrotra.dp.xsb.service.monitor.impl.messages.LogMessages;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Thresholds, indexTime and lastJobEndTime are instance fields that the checks read and write on
 * each poll, so their values carry over from one scheduled run to the next.
 */
@Component
public class MonitorExecutorImpl extends XSBBaseServiceImpl implements MonitorExecutor, AutoMonitorExecutor {

	private final static Logger logger = LoggerFactory.getLogger(MonitorExecutorImpl.class);
	/**
	 * Delay between the end of one autoMonitor run and the start of the next: 30,000 ms.
	 */
	private final static long POLL_INTERVAL = 1000L * 30L;
	private static final long DEFAULT_THRESHOLD = 90L;
	/**
	 * Minimum spacing, in seconds, between repeat alerts; it is multiplied by 1000 before being
	 * compared with millisecond times, so 3600 gives 3,600,000 ms.
	 */
	private static final long DEFAULT_ALERT_FREQUENCY = 60 * 60L;
	private static final long DEFAULT_WARNING_THRESHOLD = 85L;
	/**
	 * Resolves to 95.
	 */
	private static final long DEFAULT_ERROR_THRESHOLD = DEFAULT_WARNING_THRESHOLD + 10L;
	/**
	 * Seconds that autoMonitor sleeps on its first run; 180 gives the logged wait of 3 minutes.
	 */
	private static final long DEFAULT_MONITOR_DELAY = 180L;
	/**
	 * Bytes per megabyte (1,048,576); integer division by it truncates, so 5,000,000 bytes reports
	 * as 4 MB.
	 */
	private static final int MEGABYTES = 1024 * 1024;
    private final static String NOTIFICATION_TIME = "notificationTime";

	private final static String DATASOURCE_SYSTEM = "SYSTEM";

	/**
	 * Disk entries take the form volume:path:percent and are separated by commas.
	 */
	private final static String DISK_LIST_DELIM = ",";
	private final static String DISK_PARAM_DELIM = ":";

	/**
	 * Keys in the optional properties file, matched without regard to case.
	 */
	private static final String THRESHOLD = "threshold";
	private static final String WARNINGTHRESHOLD = "warningthreshold";
	private static final String ERRORTHRESHOLD = "errorthreshold";
	private static final String MEMORYTHRESHOLD = "memorythreshold";
	private static final String CPUTHRESHOLD = "cputhreshold";
	private static final String VSNAPTHRESHOLD = "vsnapthreshold";
	private static final String MONITOREDDISKS = "monitoreddisks";
	private static final String MONITORDELAY = "monitordelay";
	private static final String ALERTFREQUENCY = "alertfrequency";

	/**
	 * Prefix and name fragments used to pick getters from the platform OS bean by reflection.
	 */
	private static final String METHOD_GET = "get";
	private static final String TOTALPHYSICALMEMORYSIZE = "TotalPhysicalMemorySize";
	private static final String FREEPHYSICALMEMORYSIZE = "FreePhysicalMemorySize";
	private static final String SYSTEMCPULOAD = "SystemCpuLoad";

	/**
	 * Comma-separated disk entries read by monitorDiskSpace; null or a one-character value skips
	 * the disk check.
	 */
	private String monitoredDisks;
	/**
	 * Percentages expected in 0..100; the memory and CPU checks switch themselves off when their
	 * threshold falls outside that range.
	 */
	private long cpuThreshold;
	private long memoryThreshold;
	private long vsnapThreshold;
	private long threshold;
	private long warningThreshold;
	private long errorThreshold;
	private Long monitorDelay;
	private Long alertFrequency;
	/**
	 * Millisecond timestamp of the current poll, set by autoMonitor and used as "now" in every
	 * repeat-alert window; it is 0 until the first poll, and that is what triggers the startup
	 * delay.
	 */
	private Long indexTime;
	/**
	 * Millisecond high-water mark of failed-session end times already handled; 0 or null means
	 * unset, and the job checks then start from the current time.
	 */
	private Long lastJobEndTime;
	/**
	 * False until an auto-update callback arrives, so no CPU alert can be raised before then.
	 */
	private AtomicBoolean monitorCpu = new AtomicBoolean(false);

	/**
	 * Platform OS bean, set at the end of init and scanned by reflection on each memory and CPU
	 * check.
	 */
	OperatingSystemMXBean operatingSystemMXBean;

	@Autowired
	private NotificationDAO notificationDAO;

	@Autowired
	private EndeavourJobDAO jobDAO;

	@Autowired
	private JobsessionDAO jobsessionDAO;

	@Autowired
	private MessageSource messageResource;

	@Autowired
	private MonitorNotificationService notificationService;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * Runs once after injection; autoMonitor and the checks depend on the fields it fills, such as
	 * monitorDelay and alertFrequency.
	 */
	@PostConstruct
	public void init() throws Exception {
		// Handed to the notification service with a 20-minute argument; any of the listener's
		// three callbacks sets monitorCpu.
		notificationService.onAutoUpdateComplete(new CpuMonitorListener(), 20, TimeUnit.MINUTES);
		// A zero indexTime makes the first autoMonitor run wait for monitorDelay; a zero
		// lastJobEndTime makes the job checks start from the current time.
		indexTime = 0L;
		lastJobEndTime = 0L;
		alertFrequency = DEFAULT_ALERT_FREQUENCY;
		threshold = DEFAULT_THRESHOLD;
    	warningThreshold = DEFAULT_WARNING_THRESHOLD;
    	errorThreshold = DEFAULT_ERROR_THRESHOLD;
    	monitorDelay = DEFAULT_MONITOR_DELAY;
    	memoryThreshold = DEFAULT_THRESHOLD;
    	cpuThreshold = DEFAULT_THRESHOLD;
    	vsnapThreshold = DEFAULT_THRESHOLD;

    	// Relative path, resolved against the process working directory; without the file every
    	// default stands.
    	String propertyFile = "repository/usr/com.melrotra.dp.xsb.service.monitor.properties";
		File f = new File(propertyFile);
		if(f.exists()) {
			Properties props = new Properties();
			props.load(new FileInputStream(propertyFile));
			for(String key : props.stringPropertyNames()) {
				String value = props.getProperty(key);
				// Each key is parsed on its own. A non-numeric value throws NumberFormatException,
				// which is ignored, so that field keeps its default; keys matching none of the
				// names are skipped. Values are not range-checked here.
				try {
					if(key.compareToIgnoreCase(THRESHOLD) == 0) {
						threshold = Long.parseLong(value);
					}
					else if(key.compareToIgnoreCase(WARNINGTHRESHOLD) == 0) {
						warningThreshold = Long.parseLong(value);
					}
					else if(key.compareToIgnoreCase(ERRORTHRESHOLD) == 0) {
						errorThreshold = Long.parseLong(value);
					}
					else if(key.compareToIgnoreCase(MEMORYTHRESHOLD) == 0) {
						memoryThreshold = Long.parseLong(value);
					}
					else if(key.compareToIgnoreCase(CPUTHRESHOLD) == 0) {
						cpuThreshold = Long.parseLong(value);
					}
					else if(key.compareToIgnoreCase(VSNAPTHRESHOLD) == 0) {
						vsnapThreshold = Long.parseLong(value);
					}
					else if(key.compareToIgnoreCase(MONITORDELAY) == 0) {
						monitorDelay = Long.parseLong(value);
					}
					else if(key.compareToIgnoreCase(ALERTFREQUENCY) == 0) {
						alertFrequency = Long.parseLong(value);
					}
				} catch (Exception e) {
				}
			}
		}
		// Set after the file is read, so an IOException from loading propagates out of init before
		// this line runs.
		operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
	}

	// Resumes CPU monitoring once the auto-update completes, times out or is interrupted.
	private class CpuMonitorListener implements AutoUpdateCompleteListener {

		/**
		 * All three callbacks only set monitorCpu to true, and nothing sets it back to false, so
		 * once any outcome is reported the CPU check stays on.
		 */
		@Override
		public void onTimeOut() {
			logger.info("Auto-update timed out...resuming monitoring of CPU usage.");
			monitorCpu.set(true);
		}

		@Override
		public void onInterrupt() {
			logger.info("Auto-update interrupted...resuming monitoring of CPU usage.");
			monitorCpu.set(true);			
		}

		@Override
		public void onComplete() {
	        logger.info("Auto-update completed...resuming monitoring of CPU usage.");
			monitorCpu.set(true);			
		}
	}

	/**
	 * With fixedDelay the scheduler starts the next run 30 s after this one returns, so the first
	 * run's sleep also pushes back every later run.
	 */
	@Override
	@Scheduled(fixedDelay=POLL_INTERVAL)
	public void autoMonitor() {
		// indexTime is still 0 only on the first run after init, so the wait happens once.
		if (indexTime < 1L) {
			try {
				// Integer division: a delay of 90 s logs 1 minute, though the sleep below lasts
				// 90,000 ms.
				long minute = monitorDelay/60;
				logger.info("MONITOR not ready, wait for " + minute + " minutes.");
				Thread.sleep(monitorDelay*1000);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and the checks still run.
				e.printStackTrace();
			}
		}
		// Stamped before the checks so that every repeat-alert comparison in this run uses the
		// same "now".
		indexTime = (new Date()).getTime();
		monitor();
	}

	/*
	 * compare disk size to the threshold for warning message
	 */
	private void monitorDiskSpace() {
		String diskSpaceDelimString = monitoredDisks;
		// A null or one-character value skips the disk check entirely.
		if(diskSpaceDelimString != null && diskSpaceDelimString.length() > 1) {
			// Construct list of paths to monitor
			for(String pathpercent : diskSpaceDelimString.split(DISK_LIST_DELIM)) {
				// Entries with other than three fields are skipped, for example a path that itself
				// contains a colon. A non-numeric third field throws NumberFormatException out of
				// this method and stops the remaining entries.
				String[] split = pathpercent.split(DISK_PARAM_DELIM);
				if(split.length == 3) {
					checkDiskSpace(split[0], split[1], Long.parseLong(split[2]));
				}
			}
		}
	}

	private void checkDiskSpace(String volumeName, String path, long thresholdPercent) {
		File file = new File(path);
		if(file.exists() && file.isDirectory()) {
			long totalSpace = file.getTotalSpace();
			// Usable space is measured, meaning the space available to this JVM rather than the
			// raw free space.
			long freeSpace = file.getUsableSpace();
			// For example, 20 GiB usable of 200 GiB gives 10.0.
			float percentFree = 100.0F * freeSpace / totalSpace;
			// The percentage from the disk entry is replaced by the global preference, 85 unless
			// set, so the entry's third field does not decide the outcome.
			thresholdPercent = getTargetFreespaceWarnPercentage();

			// With 85, an alert is built when free space is at or below 15 percent; 10.0 qualifies
			// and 15.01 does not.
			if (percentFree <= 100L - thresholdPercent) {
				AlertDTO alert = createAlert(volumeName, path, totalSpace, freeSpace, percentFree, thresholdPercent);

				boolean checkUnique = true;
				// Looks up only the newest disk-low warning for this volume. If its first time
				// lies more than alertFrequency seconds before indexTime, the flag passed to
				// addAlert becomes false; with no earlier alert, or a failed search, it stays
				// true.
				try {
					AlertSearchCriteria sC = new AlertSearchCriteria();
					List<SortCriteria> sList = new ArrayList<SortCriteria>();
					sC.setNames(Arrays.asList(new String[] {XSBAlert.SYSTEM_DISK_SPACE_LOW.name()}));
					sC.setCategories(Arrays.asList(new String[] {XSBCategory.SYSTEM.name()}));
					sC.setTypes(Arrays.asList(new String[] {XSBMessageType.WARN.name()}));
					sC.setSubTypes(Arrays.asList(new String[] {XSBSubtype.ALERT.name()}));
					sC.setSources(Arrays.asList(new String[] {volumeName}));
					SortCriteria o = new SortCriteria(NOTIFICATION_TIME, SortCriteria.SortOrderType.DESCENDING);
					sList.add(o);
					sC.setSortCriteria(sList);
					sC.setStartIndex(0);
					sC.setRequestCount(1);
					List<AlertDTO> alerts = notificationDAO.searchAlerts(sC);
					if (alerts.size() > 0) {
						AlertDTO dto = alerts.get(0);
						// For example, with a first time of 1,000,000 ms and alertFrequency 3600,
						// the flag flips once indexTime passes 4,600,000.
						if (dto.getFirst() + alertFrequency*1000 < indexTime) {
							checkUnique = false;
						}
					}
				} catch (Exception e) {
				}
				// addAlert is called on every poll that passes the free-space test; only the
				// boolean computed above differs between calls.
				notificationDAO.addAlert(alert,checkUnique);
			}
		} else {
			// Reached when the path is missing or is not a directory; no alert is raised, only a
			// log line.
			logger.warn(messageResource.getMessage(LogMessages.SVC_MONITOR_DISK_FAIL.name(),
					new Object[] {volumeName, path}, XSBEnv.getLogLocale()));
		}
	}

	/*
	 * Create and return a default System disk full alert
	 */
	private AlertDTO createAlert(String volumeName, String path, long totalSpace, long freeSpace, float percentFreeFloat, long thresholdPercent) {
		// Builds a SYSTEM_DISK_SPACE_LOW warning with the volume name as its data source, the same
		// source that the repeat-alert search in checkDiskSpace filters on.
		AlertDTO alert = new AlertDTO();
		alert.setId(null);
		alert.setUUID(null);
		alert.setName(XSBAlert.SYSTEM_DISK_SPACE_LOW.name());
		alert.setCategory(XSBCategory.SYSTEM.name());
		alert.setThreshold(thresholdPercent);
		alert.setThresholdWarning(0L);
		alert.setThresholdError(0L);
		alert.setType(XSBMessageType.WARN.name());
		alert.setSubType(XSBSubtype.ALERT.name());
		alert.setDataSource(volumeName);
		alert.setNotificationTime(null);
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		alert.setRetention(0L);

        // Rounds to two decimals with HALF_UP before the value goes into the message, so 12.3456
        // becomes 12.35; floatValue then yields the nearest float.
        BigDecimal value=new BigDecimal(percentFreeFloat);
        value=value.setScale(2, RoundingMode.HALF_UP);
        percentFreeFloat=value.floatValue();

    	String messageName = "ALERT_SVC_MONITOR_DISK_LOW";
		// Parameters in order: volume, path, free space in whole MB, rounded percent free, and the
		// free-space floor, for example 100 - 85 = 15.
		Object[] params = { volumeName, path, freeSpace/MEGABYTES, percentFreeFloat, 100L - thresholdPercent };
		alert.setMessage(LogUtil.getLogMessage(null, messageName, params));
		alert.setMessageName(messageName);
		alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
		return alert;
	}

	/*
	 *	compare memory size to the threshold for warning message
	 */
	private void monitorJVMMemory() {
		// Check JVM memory usage
		long freeMemory = Runtime.getRuntime().freeMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
		// Free heap plus the heap the JVM may still claim. For example, max 1024 MB, total 512 MB
		// and free 100 MB give 612 MB available.
		long totalFreeMemory = freeMemory + maxMemory - totalMemory;
		// A threshold outside 0..100 switches this check off.
		if (memoryThreshold >= 0L && memoryThreshold <= 100L) {
			// Integer form of "percent free < 100 - threshold", which avoids float error. With max
			// 1024 MB and threshold 90, it alerts when available heap is under 102.4 MB.
			if (totalFreeMemory*100L < maxMemory*(100L-memoryThreshold)) {
				float percentFree = 100.0F * totalFreeMemory / maxMemory;

				// Convert memory values to MB
				freeMemory = freeMemory/MEGABYTES;
				// Converted only after the comparison, so truncation to whole MB never changes
				// whether the alert fires.
				totalMemory = totalMemory/MEGABYTES;
				maxMemory = maxMemory/MEGABYTES;
				totalFreeMemory = totalFreeMemory/MEGABYTES;

				// check if the alert has been created
				boolean checkUnique = true;
				// Same newest-alert lookup as the disk check, with source SYSTEM. The JVM and
				// system memory checks both search for and write SYSTEM_MEMORY_LOW under SYSTEM,
				// so an alert from one counts for the other.
				try {
					AlertSearchCriteria sC = new AlertSearchCriteria();
					List<SortCriteria> sList = new ArrayList<SortCriteria>();
					sC.setNames(Arrays.asList(new String[] {XSBAlert.SYSTEM_MEMORY_LOW.name()}));
					sC.setCategories(Arrays.asList(new String[] {XSBCategory.SYSTEM.name()}));
					sC.setTypes(Arrays.asList(new String[] {XSBMessageType.WARN.name()}));
					sC.setSubTypes(Arrays.asList(new String[] {XSBSubtype.ALERT.name()}));
					sC.setSources(Arrays.asList(new String[] {DATASOURCE_SYSTEM}));
					SortCriteria o = new SortCriteria(NOTIFICATION_TIME, SortCriteria.SortOrderType.DESCENDING);
					sList.add(o);
					sC.setSortCriteria(sList);
					sC.setStartIndex(0);
					sC.setRequestCount(1);
					List<AlertDTO> alerts = notificationDAO.searchAlerts(sC);
					if (alerts.size() > 0) {
						AlertDTO alert = alerts.get(0);
						if (alert.getFirst() + alertFrequency*1000 < indexTime) {
							checkUnique = false;
						}
					}
				} catch (Exception e) {
				}

				AlertDTO alert = new AlertDTO();
				alert.setId(null);
				alert.setUUID(null);
				alert.setName(XSBAlert.SYSTEM_MEMORY_LOW.name());
				alert.setCategory(XSBCategory.SYSTEM.name());
				alert.setType(XSBMessageType.WARN.name());
				alert.setThreshold(memoryThreshold);
				alert.setThresholdWarning(0L);
				alert.setThresholdError(0L);
				alert.setSubType(XSBSubtype.ALERT.name());
				alert.setDataSource(DATASOURCE_SYSTEM);
				alert.setNotificationTime(null);
				alert.setStatus(XSBStatus.ACTIVE.name());
				alert.setUnique(true);

		        BigDecimal value=new BigDecimal(percentFree);
		        value=value.setScale(2, RoundingMode.HALF_UP);
		        percentFree=value.floatValue();
		        String messageName = "ALERT_SVC_MONITOR_MEMORY_LOW";
				// The message gets the available heap in MB and the free-space floor.
				Object[] params = { totalFreeMemory, 100L - memoryThreshold };
				alert.setMessage(LogUtil.getLogMessage(null, messageName, params));
				alert.setMessageName(messageName);
				alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
				try {
					// The info log is written only when the newest earlier alert lies outside the
					// alertFrequency window; a failure in addAlert is swallowed.
					notificationDAO.addAlert(alert, checkUnique);
					if (checkUnique == false) {
						logger.info(messageResource.getMessage(LogMessages.SVC_MONITOR_MEMORY_LOW.name(),
								new Object[] {totalFreeMemory, 100L - memoryThreshold}, XSBEnv.getLogLocale()));
					}
				} catch (Exception e) {
				}
			}
		}
	}

/*
	 * TODO check if the JVM memory threshold should be compared with system memory threshold
	 */
	private void monitorMemoryAndCpu() {
		// Zeros stand for "not read"; the checks below require values above zero, so a getter that
		// is missing or fails disables its check.
		float cpuUsage = 0;
		long totalMemory = 0;
		long totalFreeMemory = 0;

		// Scans the methods declared on the bean's runtime class, because the physical-memory and
		// CPU-load getters are not on the java.lang.management interface. Every public get method
		// is invoked, even those whose values go unused, and any exception is ignored one method
		// at a time.
		for(Method method : operatingSystemMXBean.getClass().getDeclaredMethods()) {
			method.setAccessible(true);
			if(method.getName().startsWith(METHOD_GET) && Modifier.isPublic(method.getModifiers())) {
				try {
					Object value = method.invoke(operatingSystemMXBean);
					try {
						// Matched by substring, so any getter whose name contains one of the
						// fragments is taken.
						if(method.getName().contains(TOTALPHYSICALMEMORYSIZE)) {
							totalMemory = Long.parseLong(value.toString());
						}
						else if(method.getName().contains(FREEPHYSICALMEMORYSIZE)) {
							totalFreeMemory = Long.parseLong(value.toString());
						}
						else if(method.getName().contains(SYSTEMCPULOAD)) {
							// The load arrives as a fraction, so 0.934 becomes 93.4; the negative
							// value returned when load is unavailable fails the cpuUsage > 0 test
							// below.
							cpuUsage = Float.parseFloat(value.toString()) * 100;
						}
					} catch(Exception e) {
					}
				} catch(Exception e) {
				}
			}
		}

		// Check system memory
		if (totalMemory > 0 && totalFreeMemory > 0) {
			if (memoryThreshold >= 0L && memoryThreshold <= 100L) {
				// Alert if free memory is below (100 - memoryThreshold) percent
				if (totalFreeMemory*100L < totalMemory*(100L-memoryThreshold)) {
					float percentFree = 100.0F * totalFreeMemory / totalMemory;
			        BigDecimal value=new BigDecimal(percentFree);
			        value=value.setScale(2, RoundingMode.HALF_UP);
			        percentFree=value.floatValue();
		        	// Convert memory values to MB
					totalMemory = totalMemory/MEGABYTES;
					totalFreeMemory = totalFreeMemory/MEGABYTES;

		        	// check if the alert has been created
					boolean checkUnique = true;
					try {
						AlertSearchCriteria sC = new AlertSearchCriteria();
						List<SortCriteria> sList = new ArrayList<SortCriteria>();
						sC.setNames(Arrays.asList(new String[] {XSBAlert.SYSTEM_MEMORY_LOW.name()}));
						sC.setCategories(Arrays.asList(new String[] {XSBCategory.SYSTEM.name()}));
						sC.setTypes(Arrays.asList(new String[] {XSBMessageType.WARN.name()}));
						sC.setSubTypes(Arrays.asList(new String[] {XSBSubtype.ALERT.name()}));
						sC.setSources(Arrays.asList(new String[] {DATASOURCE_SYSTEM}));
						SortCriteria o = new SortCriteria(NOTIFICATION_TIME, SortCriteria.SortOrderType.DESCENDING);
						sList.add(o);
						sC.setSortCriteria(sList);
						sC.setStartIndex(0);
						sC.setRequestCount(1);
						List<AlertDTO> alerts = notificationDAO.searchAlerts(sC);
						if (alerts.size() > 0) {
							AlertDTO alert = alerts.get(0);
							if (alert.getFirst() + alertFrequency*1000 < indexTime) {
								checkUnique = false;
							}
						} else {
							// Unlike the JVM check, this one logs the very first alert here,
							// before it is added.
							logger.info(messageResource.getMessage(LogMessages.SVC_MONITOR_MEMORY_LOW.name(),
									new Object[] {totalFreeMemory, 100L - memoryThreshold}, XSBEnv.getLogLocale()));
						}
					} catch (Exception e) {
					}

					AlertDTO alert = new AlertDTO();
					alert.setId(null);
					alert.setUUID(null);
					alert.setName(XSBAlert.SYSTEM_MEMORY_LOW.name());
					alert.setCategory(XSBCategory.SYSTEM.name());
					alert.setType(XSBMessageType.WARN.name());
					alert.setThreshold(memoryThreshold);
					alert.setThresholdWarning(0L);
					alert.setThresholdError(0L);
					alert.setSubType(XSBSubtype.ALERT.name());
					alert.setDataSource(DATASOURCE_SYSTEM);
					alert.setNotificationTime(null);
					alert.setStatus(XSBStatus.ACTIVE.name());
					alert.setUnique(true);
		        	String messageName = "ALERT_SVC_MONITOR_MEMORY_LOW";
					Object[] params = { totalFreeMemory, 100L - memoryThreshold };
					alert.setMessage(LogUtil.getLogMessage(null, messageName, params));
					alert.setMessageName(messageName);
					alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
					try {
						notificationDAO.addAlert(alert, checkUnique);
						// This log covers repeat alerts outside the window; the first alert was
						// already logged above, and repeats inside the window are not logged.
						if (checkUnique == false) {
							logger.info(messageResource.getMessage(LogMessages.SVC_MONITOR_MEMORY_LOW.name(),
									new Object[] {totalFreeMemory, 100L - memoryThreshold}, XSBEnv.getLogLocale()));
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// Check CPU usage
		if (monitorCpu.get() && cpuUsage > 0 && cpuThreshold >= 0L && cpuThreshold <= 100L) {
			// Float compared with long: 93.4 > 90 alerts, while exactly 90.0 does not.
			if (cpuUsage > cpuThreshold) {
		    	// check if the alert has been created
				boolean checkUnique = true;
				try {
					AlertSearchCriteria sC = new AlertSearchCriteria();
					List<SortCriteria> sList = new ArrayList<SortCriteria>();
					sC.setNames(Arrays.asList(new String[] {XSBAlert.SYSTEM_CPU_HIGH.name()}));
					sC.setCategories(Arrays.asList(new String[] {XSBCategory.SYSTEM.name()}));
					sC.setTypes(Arrays.asList(new String[] {XSBMessageType.WARN.name()}));
					sC.setSubTypes(Arrays.asList(new String[] {XSBSubtype.ALERT.name()}));
					sC.setSources(Arrays.asList(new String[] {DATASOURCE_SYSTEM}));
					SortCriteria o = new SortCriteria(NOTIFICATION_TIME, SortCriteria.SortOrderType.DESCENDING);
					sList.add(o);
					sC.setSortCriteria(sList);
					sC.setStartIndex(0);
					sC.setRequestCount(1);
					List<AlertDTO> alerts = notificationDAO.searchAlerts(sC);
					if (alerts.size() > 0) {
						AlertDTO alert = alerts.get(0);
						if (alert.getFirst() + alertFrequency*1000 < indexTime) {
							checkUnique = false;
						}
					} else {
						// Logs the first CPU alert, with the raw, unrounded usage.
						logger.info(messageResource.getMessage(LogMessages.SVC_MONITOR_CPU_HIGH.name(),
								new Object[] {cpuUsage, cpuThreshold}, XSBEnv.getLogLocale()));
					}
				} catch (Exception e) {
				}

				AlertDTO alert = new AlertDTO();
				alert.setId(null);
				alert.setUUID(null);
				alert.setName(XSBAlert.SYSTEM_CPU_HIGH.name());
				alert.setCategory(XSBCategory.SYSTEM.name());
				alert.setType(XSBMessageType.WARN.name());
				alert.setThreshold(cpuThreshold);
				alert.setThresholdWarning(0L);
				alert.setThresholdError(0L);
				alert.setSubType(XSBSubtype.ALERT.name());
				alert.setDataSource(DATASOURCE_SYSTEM);
				alert.setNotificationTime(null);
				alert.setStatus(XSBStatus.ACTIVE.name());
				alert.setUnique(true);
	        	String messageName = "ALERT_SVC_MONITOR_CPU_HIGH";
				// The raw float usage goes into the message unrounded, unlike the disk percentage.
				Object[] params = { cpuUsage, cpuThreshold };
				alert.setMessage(LogUtil.getLogMessage(null, messageName, params));
				alert.setMessageName(messageName);
				alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
				try {
					notificationDAO.addAlert(alert, checkUnique);
					if (checkUnique == false) {
						logger.info(messageResource.getMessage(LogMessages.SVC_MONITOR_CPU_HIGH.name(),
								new Object[] {cpuUsage, cpuThreshold}, XSBEnv.getLogLocale()));
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void monitorJobs() {
		// The first call sets the mark to now, so failures that ended before monitoring began are
		// not reported.
		if (lastJobEndTime == null || lastJobEndTime < 1) {
			lastJobEndTime = (new Date()).getTime();
		}
		List<EndeavourJobDTO> allJobs = jobDAO.listAll();
		for (EndeavourJobDTO job : allJobs) {
			JobsessionDTO session = null;
			// A job is searched while it is not idle, or when its last session ended at or after
			// the mark; an idle job whose last session is older is skipped.
			if (!job.getStatus().equalsIgnoreCase(XSBStatus.IDLE.name())
					|| job.getLastJobsession().getEnd() >= lastJobEndTime) {
				JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
				sc.setJobOnly();
				// Asks for failed or aborted sessions of this job, started ones only, with
				// lastJobEndTime as the end-time bound, ordered by start time.
				sc.setExclUncompleted(false);
				sc.setExclUnstarted(true);
				sc.setJobs(Arrays.asList(new String[] { job.getId().toString() }));
				sc.setJobStatuses(Arrays.asList(new String[] { XSBStatus.FAILED.name(), XSBStatus.ABORTED.name() }));
				sc.setEndTimeRangeList(Arrays.asList(new Long[] { lastJobEndTime }));
				SortCriteria sortc = new SortCriteria("start", SortCriteria.SortOrderType.ASCENDING);
				sc.setSortCriteria(Arrays.asList(new SortCriteria[] { sortc }));
				sc.setStartIndex(0);
				sc.setRequestCount(0);
				SearchResultPage<JobsessionDTO> results = jobsessionDAO.searchJobsessions(sc);
				if (!results.getCurrentPage().isEmpty()) {
					List<JobsessionDTO> jobsessions = results.getCurrentPage();
					for (JobsessionDTO jobsession : jobsessions) {
						try {
							AlertDTO alert = new AlertDTO();
							alert.setId(null);
							alert.setUUID(null);
							alert.setName(XSBAlert.JOB_FAILED.name());
							alert.setCategory(XSBCategory.JOB.name());
							alert.setType(XSBMessageType.ERROR.name());
							alert.setThreshold(0L);
							alert.setThresholdWarning(0L);
							alert.setThresholdError(0L);
							alert.setSubType(XSBSubtype.ALERT.name());
							// Combining the job name and session id gives each failed session its
							// own data source.
							alert.setDataSource(job.getName() + ":" + jobsession.getSessionId());
							alert.setJobId(job.getId().toString());
							alert.setJobsessionId(jobsession.getSessionId());
							alert.setNotificationTime(null);
							alert.setStatus(XSBStatus.ACTIVE.name());
							alert.setUnique(true);
				        	String messageName = "ALERT_JOB_FAILED";
							Object[] params = { job.getName(), job.getId().toString(), jobsession.getSessionId().toString() };
							alert.setMessage(LogUtil.getLogMessage(null, messageName, params));
							alert.setMessageName(messageName);
							alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
							// Added without the boolean that the system checks pass.
							notificationDAO.addAlert(alert);
							logger.info(messageResource.getMessage(LogMessages.SVC_MONITOR_JOB_FAIL.name(),
									new Object[] { job.getName(), job.getId().toString(), jobsession.getSessionId().toString() }, XSBEnv.getLogLocale()));
						} catch (Exception e) {
							// The failure is logged and the loop moves on to the next session.
							logger.info("Fail to add alert for failed job " + job.getId() + ":" + jobsession.getSessionId());
						}
						// Advance the end time even when adding the alert failed
						if (jobsession.getEnd() > lastJobEndTime) {
							// lastJobEndTime is shared by all jobs and by monitorVsnaps, so
							// raising it here also changes the condition and search for jobs later
							// in the list and for later polls.
							lastJobEndTime = jobsession.getEnd();
						}
					}
				}
			}
		}
	}

	/**
	 * Performs the same steps as monitorJobs, raising JOB_FAILED alerts and reading and advancing
	 * the same lastJobEndTime, so an end time recorded by either method moves the starting point
	 * for both.
	 */
	private void monitorVsnaps() {
		if (lastJobEndTime == null || lastJobEndTime < 1) {
			lastJobEndTime = (new Date()).getTime();
		}
		List<EndeavourJobDTO> allJobs = jobDAO.listAll();
		for (EndeavourJobDTO job : allJobs) {
			JobsessionDTO session = null;
			if (!job.getStatus().equalsIgnoreCase(XSBStatus.IDLE.name())
					|| job.getLastJobsession().getEnd() >= lastJobEndTime) {
				JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
				sc.setJobOnly();
				sc.setExclUncompleted(false);
				sc.setExclUnstarted(true);
				sc.setJobs(Arrays.asList(new String[] { job.getId().toString() }));
				sc.setJobStatuses(Arrays.asList(new String[] { XSBStatus.FAILED.name(), XSBStatus.ABORTED.name() }));
				sc.setEndTimeRangeList(Arrays.asList(new Long[] { lastJobEndTime }));
				SortCriteria sortc = new SortCriteria("start", SortCriteria.SortOrderType.ASCENDING);
				sc.setSortCriteria(Arrays.asList(new SortCriteria[] { sortc }));
				sc.setStartIndex(0);
				sc.setRequestCount(0);
				SearchResultPage<JobsessionDTO> results = jobsessionDAO.searchJobsessions(sc);
				if (!results.getCurrentPage().isEmpty()) {
					List<JobsessionDTO> jobsessions = results.getCurrentPage();
					for (JobsessionDTO jobsession : jobsessions) {
						try {
							AlertDTO alert = new AlertDTO();
							alert.setId(null);
							alert.setUUID(null);
							alert.setName(XSBAlert.JOB_FAILED.name());
							alert.setCategory(XSBCategory.JOB.name());
							alert.setType(XSBMessageType.ERROR.name());
							alert.setThreshold(0L);
							alert.setThresholdWarning(0L);
							alert.setThresholdError(0L);
							alert.setSubType(XSBSubtype.ALERT.name());
							alert.setDataSource(job.getName() + ":" + jobsession.getSessionId());
							alert.setJobId(job.getId().toString());
							alert.setJobsessionId(jobsession.getSessionId());
							alert.setNotificationTime(null);
							alert.setStatus(XSBStatus.ACTIVE.name());
							alert.setUnique(true);
				        	String messageName = "ALERT_JOB_FAILED";
							Object[] params = { job.getName(), job.getId().toString(), jobsession.getSessionId().toString() };
							alert.setMessage(LogUtil.getLogMessage(null, messageName, params));
							alert.setMessageName(messageName);
							alert.setMessageParams(new ArrayList<Object>(Arrays.asList(params)));
							notificationDAO.addAlert(alert);
							logger.info(messageResource.getMessage(LogMessages.SVC_MONITOR_JOB_FAIL.name(),
									new Object[] { job.getName(), job.getId().toString(), jobsession.getSessionId().toString() }, XSBEnv.getLogLocale()));
						} catch (Exception e) {
							logger.info("Fail to add alert for failed job " + job.getId() + ":" + jobsession.getSessionId());
						}
						// Advance the end time even when adding the alert failed
						if (jobsession.getEnd() > lastJobEndTime) {
							lastJobEndTime = jobsession.getEnd();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only the system memory and CPU check. Any exception from it is swallowed so it never
	 * reaches the scheduler, and the return value is always 0.
	 */
	@Override
	public long monitor() {
		try {
			monitorMemoryAndCpu();
		} catch (Exception exception) {
		}

		return 0L;
	}

	public String getMonitoredDisks() {
		return monitoredDisks;
	}

	public Long getAlertFrequency() {
		return alertFrequency;
	}

	public Long getMemoryThreshold() {
		return memoryThreshold;
	}

	public Long getCpuThreshold() {
		return cpuThreshold;
	}

	public Long getVsnapThreshold() {
		return vsnapThreshold;
	}

	public Long getThreshold() {
		return threshold;
	}

	public Long getWarningThreshold() {
		return warningThreshold;
	}

	public Long getErrorThreshold() {
		return errorThreshold;
	}

	public Long getMonitorDelay() {
		return monitorDelay;
	}

	/**
	 * Returns 30,000 ms.
	 */
	public Long getPollInterval() {
		return POLL_INTERVAL;
	}

	public void setNotificationDAO(NotificationDAO notificationDAO) {
		this.notificationDAO = notificationDAO;
	}

	public EndeavourJobDAO getJobDAO() {
		return jobDAO;
	}

	public void setJobDAO(EndeavourJobDAO jobDAO) {
		this.jobDAO = jobDAO;
	}

	public JobsessionDAO getJobsessinDAO() {
		return jobsessionDAO;
	}

	public void setJobsessionDAO(JobsessionDAO jobsessionDAO) {
		this.jobsessionDAO = jobsessionDAO;
	}

	public MessageSource getMessageResource() {
		return messageResource;
	}

	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	/**
	 * Read anew on each disk check; falls back to 85.
	 */
	private Long getTargetFreespaceWarnPercentage() {
		return getGlobalPrefThreshold("pref.protection.protectionprovider.targetfreespacewarnpercentage", DEFAULT_WARNING_THRESHOLD);
	}

	/**
	 * Falls back to 95.
	 */
	private Long getTargetFreespaceErrorPercentage() {
		return getGlobalPrefThreshold("pref.protection.protectionprovider.targetfreespaceerrorpercentage", DEFAULT_ERROR_THRESHOLD);
	}

	/**
	 * Returns the default when the name is null, when the stored value is null, or when the lookup
	 * fails. A value stored as something other than Integer fails the cast, which is caught and
	 * logged like any other failure.
	 */
	private Long getGlobalPrefThreshold(String prefName, Long defaultThreshold) {
		Long freeSpaceForSnapshotThreshold = defaultThreshold;
		Integer val;

		// without a preference name, use the default
		if (prefName == null)
			return freeSpaceForSnapshotThreshold;

		// read the value from the preference store
		try {
			val = (Integer) (preferenceServiceFactory.getService().getValue(prefName));
			if (val != null)
				freeSpaceForSnapshotThreshold = val.longValue();
		} catch (Exception ex) {
			logger.info("reason " + ex);
		}
		return freeSpaceForSnapshotThreshold;
	}
}
