package com.melrotra.dp.xsb.scheduleprovider;

import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

import java.util.Date;
import java.util.List;

/**
 * Interface for creating, updating, deleting scheduling information
 *
 */
public interface ScheduleProvider {
	
	/**
	 * Property for specifying the name of ScheduleProvider plugin
	 */
	String NAME_PROPERTY = "com.melrotra.dp.xsb.scheduleprovider.name";
	
	/**
	 * Creates a new schedule
	 *
	 * @param newSchedule {@link ScheduleDTO} object
	 */
	void createSchedule(final ScheduleDTO newSchedule);

	/**
     * Updates an existing schedule
     *
     * @param schedule {@link ScheduleDTO} object
     */
	void updateSchedule(final ScheduleDTO schedule);

	/**
	 * Deletes an existing schedule
	 *
	 * @param schedule {@link ScheduleDTO} object
	 */
	void deleteSchedule(final ScheduleDTO schedule);

	/**
	 * Retrieves the schedule as per the schedule criteria within the provided date range
	 *
	 * @param schedule
	 *            {@link ScheduleDTO}
	 * @param fromDate from
	 * @param toDate to
	 * @return schedule times
	 */
	List<Date> listSchedule(final ScheduleDTO schedule, Date fromDate, Date toDate);
	
	/**
     * Retrieves the schedule as per the schedule id within the provided date range
     *
     * @param scheduleId
     *            {@link Long}
     * @param fromDate from
     * @param toDate to
     * @return schedule times
     */
    List<Date>listSchedule(Long scheduleId, Date fromDate, Date toDate);
    
    /**
     * Get the next number of fire times
     *
     * @param scheduleName {@link String} schedule name
     * @param no number of fire times
     * @return Array of fire times
     */
    Date[] getNextFireTimes(String scheduleName, int no);
}
