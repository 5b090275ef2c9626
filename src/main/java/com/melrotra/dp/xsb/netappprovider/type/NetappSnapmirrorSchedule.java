/*
 * Stores a SnapMirror schedule's day, hour and minute fields as unparsed strings, together with a
 * transfer-rate limit and an error text. Nothing is parsed or checked here, so whatever format the
 * source supplies is passed through unchanged.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * The transfer schedule of a SnapMirror relationship.
 */
public class NetappSnapmirrorSchedule {

	private String snapmirrorError;

	public void setSnapmirrorError(String snapmirrorError) {
		this.snapmirrorError = snapmirrorError;
	}

	private String daysOfMonth;

	public void setDaysOfMonth(String daysOfMonth) {
		this.daysOfMonth = daysOfMonth;
	}

	private String daysOfWeek;

	public void setDaysOfWeek(String daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	private String hours;

	public void setHours(String hours) {
		this.hours = hours;
	}

	/**
	 * Boxed, so null means no rate was set; the value is kept as given, with no unit conversion.
	 */
	private Long maxTransferRate;

	public void setMaxTransferRate(Long maxTransferRate) {
		this.maxTransferRate = maxTransferRate;
	}

	private String minutes;

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getSnapmirrorError() {
		return snapmirrorError;
	}

	public String getDaysOfMonth() {
		return daysOfMonth;
	}

	public String getDaysOfWeek() {
		return daysOfWeek;
	}

	public String getHours() {
		return hours;
	}

	public Long getMaxTransferRate() {
		return maxTransferRate;
	}

	public String getMinutes() {
		return minutes;
	}
}
