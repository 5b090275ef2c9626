/*
 * Holds a volume snapshot schedule as counts per interval, plus lists of hours and minutes. The
 * counts are boxed Integers and the lists are unparsed strings, all stored unchanged, so unset
 * values read as null.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * The snapshot schedule of a volume.
 */
public class NetappSnapshotSchedule {

	private Integer days;

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	private Integer hours;

	public Integer getHours() {
		return hours;
	}

	public void setHours(Integer hours) {
		this.hours = hours;
	}

	private Integer minutes;

	public Integer getMinutes() {
		return minutes;
	}

	public void setMinutes(Integer minutes) {
		this.minutes = minutes;
	}

	private Integer weeks;

	public Integer getWeeks() {
		return weeks;
	}

	public void setWeeks(Integer weeks) {
		this.weeks = weeks;
	}

	/**
	 * Kept as the raw string; no splitting of the hour values or range check on them happens here.
	 */
	private String whichHours;

	public String getWhichHours() {
		return whichHours;
	}

	public void setWhichHours(String whichHours) {
		this.whichHours = whichHours;
	}

	private String whichMinutes;

	public String getWhichMinutes() {
		return whichMinutes;
	}

	public void setWhichMinutes(String whichMinutes) {
		this.whichMinutes = whichMinutes;
	}
}
