package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.EventDTO;
import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;

import java.util.List;

/**
 * Keys are typed Object. addEvent, getEvent, deleteEvent and updateEvent take Long ids alongside
 * the generic Object-keyed methods. updateEvent returns the updated event, unlike the inherited
 * update(E).
 */
public interface EventDAO extends GenericDAO<Object, EventDTO> {

    /**
     * Counts the matches for one set of criteria, while getTotalEventCount ignores criteria.
     */
    public long getSearchResultsCount(final EventSearchCriteria searchExample);

    /**
     * Gets the total event count irrespective of search criteria.     
     *
     * @return
     */
    public long getTotalEventCount();

    /**
     * Returns EventSearchDTO rows rather than EventDTO, and count is passed as a primitive long.
     */
    public List<EventSearchDTO> executeSearch(final EventSearchCriteria jobExample, final long count);

    /**
     * Takes the same criteria type that executeSearch takes.
     */
    public void endSearch(final EventSearchCriteria jobExample);
    
    /**
     * Delete all event data objects that match the given search criteria.
     * 
     * @param searchCriteria This is the criteria to select the objects to be deleted.
     * @return The number of event data objects that were deleted.
     */
    public long delete(final EventSearchCriteria searchCriteria);

    /**
     * Add a new event data object.
     *
     * @param event The event object to save.
     * @return The id of the added event.
     */
    public Long addEvent(final EventDTO event);
    
    /**
     * Get an event by id.
     * 
     * @param id The id of the event.
     * @return The event data object.
     */
    public EventDTO getEvent(final Long id);

    /**
     * Delete an event by id.
     * 
     * @param id The id of the event.
     */
    public void deleteEvent(final Long id);
    
    /**
     * Update a event data object with specified id.
     * 
     * @param id The id of the event.
     * @param event The event data object with updated values.
     * @return The updated event data object.
     */
    public EventDTO updateEvent(final Long id, final EventDTO event);
    
    /**
     * Get the list of events that match the search criteria.
     * 
     * @param criteria The criteria for the search.
     * @return The events that match the search.
     */
    public List<EventSearchDTO> searchEvents(final EventSearchCriteria criteria);
    
    /**
     * Get the available event categories.
     * 
     * @return The categories.
     */
    public List<String> listEventCategories();
    
    /**
     * Get the available event type filters.
     * 
     * @return The event type filters.
     */
    public List<String> listEventTypes();
    
    /**
     * Get the available event module values.
     * 
     * @return The event module values.
     */
    public List<String> listEventModules();
    
    /**
     * Get the available event operation values.
     * 
     * @return The event operation values.
     */
    public List<String> listEventOperations();
    
    /**
     * Get the available event status values.
     * 
     * @return The event status values.
     */
    public List<String> listEventStatuses();
    
    /**
     * Get the available event sort value.
     * 
     * @return The list of sort values.
     */
    public List<String> listEventSortFields();
    
    /**
     * Get the list of fields that can be used to update an event.
     * 
     * @return The available update fields.
     */
    public List<String> listEventUpdateFields();

    /**
     * Aggregate event data objects that match the given search criteria.
     *
     * @param fieldName This is the field name to apply an aggregation to.
     * @param actionName This is the aggregation action to apply to the field.
     * @param groupFieldName This is the field name used to group the aggregation actions.
     * @param filter This filter is used to restrict the dataset for aggregation.
     * @param startTime The starting time.
     * @param endTime The ending time.
     *
     * @return The aggregation data objects.
     */
    AggregationDTO aggregate(String fieldName, String actionName, String groupFieldName, String filter, Long startTime, Long endTime);

}
