/*
 * Reads the VMCLI configuration section of the tool output into typed fields, one field per
 * "#PARAM KEY=value" line. getPropertyProcessors pairs each field with a whole-line pattern and
 * returns them ahead of the inherited processors. isAtBegin accepts a section start only when the
 * line contains "VMCLI" and the inherited begin test also agrees. Fields default to null, so a
 * getter returns null for any parameter whose line never matched.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.IntegerPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.LongPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * contains the information about VM Backup CLI configuration
 */
public class SectionVMCLI extends Section {
	/**
	 * The String fields read through a \S+ pattern take a single token, so a value containing a
	 * space matches no pattern here.
	 */
	private String derbyHome;
	private String vmcliTrace;
	private Integer vmcliSchedulerInterval;
	private Long vmcliTaskExpirationTime;
	private Long vmcliRestoreTaskExpirationTime;
	private Long vmcliGracePeriod;
	private Long vmcliReconIntervalFCM;
	/**
	 * Filled from VMCLI_RECON_INTERVAL_TSM lines, not from a key spelled with TCM.
	 */
	private Long vmcliReconIntervalTCM;
	/**
	 * Its pattern is (.*), so unlike the other strings it keeps embedded spaces and can end up as
	 * an empty string.
	 */
	private String vmcliDBBackup;
	private String vmcliDBBackupVersions;
	private String vmcliLogDir;
	private String vmcliDBHost;
	private Integer vmcliDBPort;
	private Long vmcliCacheExpiration;
	private String vmcliDBName;
	
	/**
	 * Every pattern is anchored at both ends and captures the value as group 1; \d+ accepts only
	 * unsigned digits, so "#PARAM VMCLI_DB_PORT=5000" yields 5000 while "=-1" or a trailing space
	 * matches nothing.
	 */
	private static final String DERBY_HOME_REGEX = "^#PARAM DERBY_HOME=(\\S+)$";
	private static final String VMCLI_TRACE_REGEX = "^#PARAM VMCLI_TRACE=(\\S+)$";
	private static final String VMCLI_SCHEDULER_INTERVAL_REGEX = "^#PARAM VMCLI_SCHEDULER_INTERVAL=(\\d+)$";
	private static final String VMCLI_TASK_EXPIRATION_TIME_REGEX = "^#PARAM VMCLI_TASK_EXPIRATION_TIME=(\\d+)$";
	private static final String VMCLI_RESTORE_TASK_EXPIRATION_TIME_REGEX = "^#PARAM VMCLI_RESTORE_TASK_EXPIRATION_TIME=(\\d+)$";
	private static final String VMCLI_GRACE_PERIOD_REGEX = "^#PARAM VMCLI_GRACE_PERIOD=(\\d+)$";
	private static final String VMCLI_RECON_INTERVAL_FCM_REGEX = "^#PARAM VMCLI_RECON_INTERVAL_FCM=(\\d+)$";
	private static final String VMCLI_RECON_INTERVAL_TSM_REGEX = "^#PARAM VMCLI_RECON_INTERVAL_TSM=(\\d+)$";
	private static final String VMCLI_DB_BACKUP_REGEX = "^#PARAM VMCLI_DB_BACKUP=(.*)$";
	private static final String VMCLI_DB_BACKUP_VERSIONS_REGEX = "^#PARAM VMCLI_DB_BACKUP_VERSIONS=(\\S+)$";
	private static final String VMCLI_LOG_DIR_REGEX = "^#PARAM VMCLI_LOG_DIR=(\\S+)$";
	private static final String VMCLI_DB_HOST_REGEX = "^#PARAM VMCLI_DB_HOST=(\\S+)$";
	private static final String VMCLI_DB_PORT_REGEX = "^#PARAM VMCLI_DB_PORT=(\\d+)$";
	private static final String VMCLI_CACHE_EXPIRATION_TIME_REGEX = "^#PARAM VMCLI_CACHE_EXPIRATION_TIME=(\\d+)$";
	private static final String VMCLI_DB_NAME_REGEX = "^#PARAM VMCLI_DB_NAME=(\\S+)$";

	@Override
	public List<PropertyProcessor> getPropertyProcessors() {
		// Built fresh on each call; this class's setters come first and the inherited processors
		// are appended at the end.
		List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
		retVal.add(new StringPropertySetter("derbyHome", Pattern.compile(DERBY_HOME_REGEX), 1));
		retVal.add(new StringPropertySetter("vmcliTrace", Pattern.compile(VMCLI_TRACE_REGEX), 1));
		retVal.add(new IntegerPropertySetter("vmcliSchedulerInterval", Pattern.compile(VMCLI_SCHEDULER_INTERVAL_REGEX), 1));
		retVal.add(new LongPropertySetter("vmcliTaskExpirationTime", Pattern.compile(VMCLI_TASK_EXPIRATION_TIME_REGEX), 1));
		retVal.add(new LongPropertySetter("vmcliRestoreTaskExpirationTime", Pattern.compile(VMCLI_RESTORE_TASK_EXPIRATION_TIME_REGEX), 1));
		retVal.add(new LongPropertySetter("vmcliGracePeriod", Pattern.compile(VMCLI_GRACE_PERIOD_REGEX), 1));
		retVal.add(new LongPropertySetter("vmcliReconIntervalFCM", Pattern.compile(VMCLI_RECON_INTERVAL_FCM_REGEX), 1));
		// The first argument of each setter is the spelling of a field on this class; here the TSM
		// key feeds the field vmcliReconIntervalTCM.
		retVal.add(new LongPropertySetter("vmcliReconIntervalTCM", Pattern.compile(VMCLI_RECON_INTERVAL_TSM_REGEX), 1));
		retVal.add(new StringPropertySetter("vmcliDBBackup", Pattern.compile(VMCLI_DB_BACKUP_REGEX), 1));
		retVal.add(new StringPropertySetter("vmcliDBBackupVersions", Pattern.compile(VMCLI_DB_BACKUP_VERSIONS_REGEX), 1));
		retVal.add(new StringPropertySetter("vmcliLogDir", Pattern.compile(VMCLI_LOG_DIR_REGEX), 1));
		retVal.add(new StringPropertySetter("vmcliDBHost", Pattern.compile(VMCLI_DB_HOST_REGEX), 1));
		retVal.add(new IntegerPropertySetter("vmcliDBPort", Pattern.compile(VMCLI_DB_PORT_REGEX), 1));
		retVal.add(new LongPropertySetter("vmcliCacheExpiration", Pattern.compile(VMCLI_CACHE_EXPIRATION_TIME_REGEX), 1));
		retVal.add(new StringPropertySetter("vmcliDBName", Pattern.compile(VMCLI_DB_NAME_REGEX), 1));
		retVal.addAll(super.getPropertyProcessors());
		return retVal;
	}
	@Override
	public boolean isAtBegin(String line) {
		// contains is a case-sensitive substring test anywhere in the line, so "vmcli" in lower
		// case is rejected before the inherited check runs.
		if (line.contains("VMCLI")) {
			return super.isAtBegin(line);
		}
		return false;
	}
	
	public String getDerbyHome() {
		return derbyHome;
	}
	
	public String getVmcliTrace() {
		return vmcliTrace;
	}
	
	public Integer getVmcliSchedulerInterval() {
		return vmcliSchedulerInterval;
	}
	
	public Long getVmcliTaskExpirationTime() {
		return vmcliTaskExpirationTime;
	}

	public Long getVmcliRestoreTaskExpirationTime() {
		return vmcliRestoreTaskExpirationTime;
	}
	
	public Long getVmcliGracePeriod() {
		return vmcliGracePeriod;
	}
	
	public Long getVmcliReconIntervalFCM() {
		return vmcliReconIntervalFCM;
	}
	
	public Long getVmcliReconIntervalTCM() {
		return vmcliReconIntervalTCM;
	}
	
	public String getVmcliDBBackup() {
		return vmcliDBBackup;
	}
	
	public String getVmcliDBBackupVersions() {
		return vmcliDBBackupVersions;
	}
	
	public String getVmcliLogDir() {
		return vmcliLogDir;
	}
	
	public String getVmcliDBHost() {
		return vmcliDBHost;
	}
	
	public Integer getVmcliDBPort() {
		return vmcliDBPort;
	}
	
	public Long getVmcliCacheExpiration() {
		return vmcliCacheExpiration;
	}
	
	public String getVmcliDBName() {
		return vmcliDBName;
	}
	
}
