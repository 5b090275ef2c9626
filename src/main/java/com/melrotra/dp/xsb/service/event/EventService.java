package com.melrotra.dp.xsb.service.event;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.EventDTO;
import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.Date;
import java.util.List;

import javax.validation.Valid;

/**
 * Interface for various functionality of Events
 */
public interface EventService extends XSBBaseService {

	EventResultSet executeSearch(@Valid EventSearchCriteria searchCriteria);
	
    long getTotalEventCount();
	Object add(@Valid EventDTO eventDto);

	void delete(String id);
	
    void deleteById(Long id);

	EventSearchDTO get(String id);

	EventSearchDTO getById(Long id);

	List<EventSearchDTO> list();

	void update(@Valid EventDTO eventDto);

	/**
	 * Fetches events based on the given search criteria
	 */
	List<EventSearchDTO> searchEvents(EventSearchCriteria searchCriteria);

	/**
	 *  Given an event, calculate the time intervals at which an event occurs between a 
	 *  specified start and end times
	 * @param eventDTO
	 * @param startDate
	 * @param endDate
	 * @return List of trigger times as epoch milliseconds (long)
	 */
	List<Long> listEventTriggerTime(EventDTO eventDTO, Date startDate, Date endDate);

	Long addEvent(@Valid EventDTO eventDTO);

	EventDTO updateEvent(Long id, @Valid EventDTO eventDTO);

	List<String> listEventCategories();
	List<String> listEventTypes();
	List<String> listEventModules();
	
	List<String> listEventOperations();
	List<String> listEventStatuses();
	List<String> listEventSortFields();
	List<String> listEventUpdateFields();
	
	AggregationDTO aggregate(String category, String type, String module, String operation, Long fromTime, Long toTime);
}
