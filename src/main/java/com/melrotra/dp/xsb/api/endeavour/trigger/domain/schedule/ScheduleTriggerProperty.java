/*
 * Holds a schedule trigger's settings as the API returns them. These are the activation window,
 * time zone, frequency, type, an optional time of day, and the day-of-week and day-of-month flag
 * arrays. TriggerResourceAssembler fills one per trigger from a stored schedule, and nothing here
 * validates or converts the values.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.domain.schedule;

import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerProperty;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.TimeZone;

public class ScheduleTriggerProperty implements TriggerProperty {
	/**
	 * Epoch milliseconds, set from Calendar.getTimeInMillis by the assembler; it stays null when
	 * the stored schedule has no date, as does deactivateDate.
	 */
	private Long activateDate;
	private Long deactivateDate;
	private TimeZone timezone;
	private Integer frequency;

	/**
	 * Hour, minute and second are set together or not at all, so they stay null as a group when
	 * the assembler omits the time of day.
	 */
	@ECJsonIgnoreNullValue
	private Integer todHour;

	@ECJsonIgnoreNullValue
	private Integer todMinute;

	@ECJsonIgnoreNullValue
	private Integer todSecond;
	private String type;
	/**
	 * Both flag arrays are kept and returned as the same array instance, so a caller that changes
	 * one also changes this object.
	 */
	private boolean[] dowList;
	private boolean[] domList;

	public TimeZone getTimezone() {
		return timezone;
	}

	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}

	public Long getActivateDate() {
		return activateDate;
	}

	public void setActivateDate(Long activateDate) {
		this.activateDate = activateDate;
	}

	public Long getDeactivateDate() {
		return deactivateDate;
	}

	public void setDeactivateDate(Long deactivateDate) {
		this.deactivateDate = deactivateDate;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	@Deprecated
	public Integer getTodHour() {
		return todHour;
	}

	public void setTodHour(Integer todHour) {
		this.todHour = todHour;
	}

	@Deprecated
	public Integer getTodMinute() {
		return todMinute;
	}

	public void setTodMinute(Integer todMinute) {
		this.todMinute = todMinute;
	}

	@Deprecated
	public Integer getTodSecond() {
		return todSecond;
	}

	public void setTodSecond(Integer todSecond) {
		this.todSecond = todSecond;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean[] getDowList() {
		return dowList;
	}

	public void setDowList(boolean[] dowList) {
		this.dowList = dowList;
	}

	public boolean[] getDomList() {
		return domList;
	}

	public void setDomList(boolean[] domList) {
		this.domList = domList;
	}

}
