/*
 * Schedule DAO keyed by Long whose only addition links a schedule to a calendar.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

/**
 * Schedule data access object
 */
public interface ScheduleSQLDAO extends GenericDAO<Long, ScheduleDTO>
{
	public void updateScheduleCalendar (Long scheduleId, Long calendarId);
}
