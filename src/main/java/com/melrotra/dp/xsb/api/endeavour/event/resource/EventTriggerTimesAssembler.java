/*
 * Spring component that creates an EventTriggerTimes resource, gives it a newly created HashSet of
 * trigger times and returns it.
 */
package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.service.event.EventService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Assembler for EventTriggerTimes.
 * 
 *
 */
@Component
public class EventTriggerTimesAssembler{


	public EventTriggerTimes toResource(EventService eventService, Long eventId, Date startTime, Date endTime) {
		EventTriggerTimes eventTriggerTimes = new EventTriggerTimes();
		Set<Long> triggerTimes = new HashSet<Long>();
		for(Long trigger: triggerTimes){
			triggerTimes.add(trigger);
		}
		// The resource keeps this set instance itself, since setTriggerTimes stores the reference.
		eventTriggerTimes.setTriggerTimes(triggerTimes);
		return eventTriggerTimes;
	}
}
