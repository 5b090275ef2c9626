/*
 * Declares schedule configuration operations: saving validated schedule DTOs, finding or deleting
 * them by name or id, searching and listing, holding and releasing a schedule by id, and working
 * out its fire times. Implementations supply all behaviour.
 */
package com.melrotra.dp.xsb.service.schedule;

import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleSearchCriteria;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.Date;
import java.util.List;

import javax.validation.Valid;

public interface ScheduleConfigService extends XSBBaseService {
    void add(@Valid ScheduleDTO scheduleDto);
	
	void delete(String name);

	void deleteById(Long id);

	ScheduleDTO get(String name);

	ScheduleDTO getById(Long id);

	List<ScheduleDTO> search(ScheduleSearchCriteria criteria);
	
	List<ScheduleDTO> list();

	List<ScheduleDTO> listInternalSchedules();

	List<ScheduleDTO> listSchedules();

	void update(@Valid ScheduleDTO scheduleDto);

	void hold(Long scheduleId);

	void release(Long scheduleId);

	/**
	 * Takes the schedule as a DTO, whereas the overload below takes its id; both return fire times
	 * for the fromDate to toDate range.
	 */
	List<Date> listScheduleFireTime(ScheduleDTO dto, Date fromDate, Date toDate) ;
	
	List<Date> listScheduleFireTime(Long id, Date fromDate, Date toDate) ;

	Date ListScheduleNextFireTime(Long id);
	
	void updateNextFireTime(EndeavourJobDTO eJobDTO);
}
