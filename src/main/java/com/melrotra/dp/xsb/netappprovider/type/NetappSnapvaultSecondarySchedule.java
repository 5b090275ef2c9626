/*
 * Holds one SnapVault schedule on a secondary volume, identified by schedule name and volume name.
 * It carries timing, retention, retry, warning and auto-update settings. It has the primary
 * schedule's timing and retention fields plus settings found only here. Like the primary schedule,
 * it stores every value unchanged and parses nothing.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A SnapVault snapshot schedule on the secondary volume.
 */
public class NetappSnapvaultSecondarySchedule {

	private String daysOfWeek;

	public void setDaysOfWeek(String daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	private String hoursOfDay;

	public void setHoursOfDay(String hoursOfDay) {
		this.hoursOfDay = hoursOfDay;
	}

	/**
	 * Boxed, so null (never set) differs from an explicit false.
	 */
	private Boolean isAutoUpdate;

	public void setIsAutoUpdate(Boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
	}

	private String retentionPeriod;

	public void setRetentionPeriod(String retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	private Integer triesCount;

	public void setTriesCount(Integer triesCount) {
		this.triesCount = triesCount;
	}

	/**
	 * A string, not a flag; its text is passed through unchanged, without any parsing.
	 */
	private String preserveSnapshots;

	public void setPreserveSnapshots(String preserveSnapshots) {
		this.preserveSnapshots = preserveSnapshots;
	}

	private Integer retentionCount;

	public void setRetentionCount(Integer retentionCount) {
		this.retentionCount = retentionCount;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String volumeName;

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	/**
	 * Set independently of retentionCount; no ordering between the two counts is enforced.
	 */
	private Integer warnAtCount;

	public void setWarnAtCount(Integer warnAtCount) {
		this.warnAtCount = warnAtCount;
	}

	private String status;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDaysOfWeek() {
		return daysOfWeek;
	}

	public String getHoursOfDay() {
		return hoursOfDay;
	}

	public Boolean getIsAutoUpdate() {
		return isAutoUpdate;
	}

	public String getRetentionPeriod() {
		return retentionPeriod;
	}

	public Integer getTriesCount() {
		return triesCount;
	}

	public String getPreserveSnapshots() {
		return preserveSnapshots;
	}

	public Integer getRetentionCount() {
		return retentionCount;
	}

	public Integer getWarnAtCount() {
		return warnAtCount;
	}

	public String getStatus() {
		return status;
	}
}
