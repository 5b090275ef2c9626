/*
 * Holds one SnapVault schedule on a primary volume, identified by schedule name and volume name,
 * with its timing, retention and retry settings. Day, hour and retention-period values stay
 * unparsed strings. Every field is stored and returned unchanged.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A SnapVault snapshot schedule on the primary volume.
 */
public class NetappSnapvaultPrimarySchedule {

	private String daysOfWeek;

	public void setDaysOfWeek(String daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	private String hoursOfDay;

	public void setHoursOfDay(String hoursOfDay) {
		this.hoursOfDay = hoursOfDay;
	}

	/**
	 * retentionPeriod and retentionCount are separate fields; nothing here relates them or prefers
	 * one over the other.
	 */
	private String retentionPeriod;

	public void setRetentionPeriod(String retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	/**
	 * Boxed, so an unset retry count reads as null, not 0.
	 */
	private Integer triesCount;

	public void setTriesCount(Integer triesCount) {
		this.triesCount = triesCount;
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

	public String getRetentionPeriod() {
		return retentionPeriod;
	}

	public Integer getTriesCount() {
		return triesCount;
	}

	public Integer getRetentionCount() {
		return retentionCount;
	}

	public String getStatus() {
		return status;
	}
}
