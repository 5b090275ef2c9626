/*
 * Schedule persistence keyed by Long, with calendar linking, search, counting, and separate paths
 * for internal schedules.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleSearchCriteria;

import java.util.List;

/**
 * Schedule data access object
 */
public interface ScheduleDAO extends GenericDAO<Long, ScheduleDTO>
{
	/**
	 * Links a schedule to a calendar using the two ids only.
	 */
	public void updateScheduleCalendar (Long scheduleId, Long calendarId);
	public ScheduleDTO updateSchedule (Long scheduleId, ScheduleDTO scheduleDTO);
	public List<ScheduleDTO> searchSchedules (ScheduleSearchCriteria scheduleSearchCriteria);
	public Long addInternalSchedule (ScheduleDTO scheduleDTO);
	public List<ScheduleDTO> listInternalSchedules ();
	public List<ScheduleDTO> listSchedules ();
	/**
	 * Returns a primitive long, so a count is never null.
	 */
	public long getTotalScheduleCount ();
}
