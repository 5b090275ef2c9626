/*
 * Converts events between three shapes: a domain Event or a persistence EventDTO becomes an
 * EventDetailResource with HATEOAS links, and a domain Event becomes an EventDTO. Both toResource
 * overloads copy the fields one by one onto a new resource and then attach an EventResourceLinks
 * built from the event's identifier, so the links point at the same id placed in the resource. The
 * class holds no state, so one shared Spring instance can serve every caller;
 * EventsResourceAssembler uses it to convert each search result.
 */
package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.api.endeavour.event.domain.Event;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.persistence.dto.EventDTO;

import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * Assembler for transforming a {@link Event} into an
 * {@link EventDetailResource}.
 *
 * 
 *
 */

@Component
public class EventDetailResourceAssembler {

	public EventDetailResourceAssembler() {
	}

	/**
	 * Here the resource id and event id come from separate getters, and the links are built from
	 * getId() rather than getEventId().
	 */
	@Deprecated
	public EventDetailResource toResource(Event event) {
		EventDetailResource eventResource = new EventDetailResource();
		eventResource.setId(event.getId());
		eventResource.setEventId(event.getEventId());
		eventResource.setName(event.getName());
		eventResource.setEventTime(event.getEventTime());
		eventResource.setCategory(event.getCategory());
		eventResource.setType(event.getType());
		eventResource.setSessionId(event.getSessionId());
		eventResource.setThreadId(event.getThreadId());
		eventResource.setPolicyId(event.getPolicyId());
		eventResource.setPriority(event.getPriority());
		eventResource.setJobId(event.getJobId());
		eventResource.setJobsessionTaskId(event.getJobsessionTaskId());
		eventResource.setJobsessionId(event.getJobsessionId());
		eventResource.setOperation(event.getOperation());
		eventResource.setStatus(event.getStatus());
		eventResource.setModule(event.getModule());
		eventResource.setUser(event.getUser());
		eventResource.setServer(event.getServer());
		eventResource.setHost(event.getHost());
		eventResource.setSource(event.getSource());
		eventResource.setTarget(event.getTarget());
		eventResource.setInfo(event.getInfo());
		eventResource.setRc(event.getRc());

		EventResourceLinks links = new EventResourceLinks();
		links.buildLinks(event.getId());
		eventResource.setLinks(links);
		return eventResource;
	}

	public EventDetailResource toResource(EventDTO eventDTO) {
		EventDetailResource eventResource = new EventDetailResource();
		// The numeric event id is rendered once as text and reused for id, eventId and the links,
		// so an event id of 42 gives "42" in both fields and a self link ending in /42.
		String eventId = Long.toString(eventDTO.getEventId());
		eventResource.setId(eventId);
		eventResource.setEventId(eventId);
		eventResource.setName(eventDTO.getName());
		// A missing time leaves the resource's event time unset instead of failing; a present Date
		// is stored as epoch milliseconds via getTime().
		if (null != eventDTO.getEventTime()) {
			eventResource.setEventTime(eventDTO.getEventTime().getTime());
		}
		eventResource.setType(eventDTO.getType());
		eventResource.setCategory(eventDTO.getCategory());
		eventResource.setPriority(eventDTO.getPriority());
		eventResource.setJobsessionId(eventDTO.getJobsessionId());
		eventResource.setJobId(eventDTO.getJobId());
		eventResource.setJobsessionTaskId(eventDTO.getJobsessionTaskId());
		eventResource.setOperation(eventDTO.getOperation());
		eventResource.setSessionId(eventDTO.getSessionId());
		eventResource.setThreadId(eventDTO.getThreadId());
		eventResource.setPolicyId(eventDTO.getPolicyId());
		eventResource.setStatus(eventDTO.getStatus());
		eventResource.setModule(eventDTO.getModule());
		eventResource.setServer(eventDTO.getServer());
		eventResource.setUser(eventDTO.getUser());
		eventResource.setHost(eventDTO.getHost());
		eventResource.setSource(eventDTO.getSource());
		eventResource.setTarget(eventDTO.getTarget());
		eventResource.setInfo(eventDTO.getInfo());
		eventResource.setRc(eventDTO.getRc());

		EventResourceLinks links = new EventResourceLinks();
		links.buildLinks(eventId);
		eventResource.setLinks(links);
		return eventResource;
	}

	/**
	 * Builds a fresh EventDTO from a domain Event; the event's id is not copied, and name, type
	 * and category are set only when present, so absent values leave the DTO defaults in place.
	 */
	public EventDTO toDTO(Event event) {

		EventDTO eventDTO = new EventDTO();
		if (event.getName() != null) {
			eventDTO.setName(event.getName());
		}
		if (event.getType() != null) {
			// The type text must be a name XSBMessageType.valueOf accepts, and the same holds for
			// category with XSBCategory below; any exception valueOf throws for unmatched text
			// propagates to the caller.
			eventDTO.setEventType(XSBMessageType.valueOf(event.getType()));
		}
		if (event.getCategory() != null) {
			eventDTO.setEventCategory(XSBCategory.valueOf(event.getCategory()));
		}

		// Event time is read as epoch milliseconds; when absent the DTO is stamped with the
		// current time, so every DTO built here has a non-null event time.
		if (event.getEventTime() != null) {
			eventDTO.setEventTime(new Date(event.getEventTime()));
		} else {
			eventDTO.setEventTime(new Date());
		}

		eventDTO.setPriority(event.getPriority());
		eventDTO.setJobsessionId(event.getJobsessionId());
		eventDTO.setJobId(event.getJobId());
		eventDTO.setJobsessionTaskId(event.getJobsessionTaskId());
		eventDTO.setOperation(event.getOperation());
		eventDTO.setSessionId(event.getSessionId());
		eventDTO.setThreadId(event.getThreadId());
		eventDTO.setPolicyId(event.getPolicyId());
		eventDTO.setStatus(event.getStatus());
		eventDTO.setModule(event.getModule());
		eventDTO.setUser(event.getUser());
		eventDTO.setServer(event.getServer());
		eventDTO.setHost(event.getHost());
		eventDTO.setSource(event.getSource());
		eventDTO.setTarget(event.getTarget());
		eventDTO.setInfo(event.getInfo());
		eventDTO.setRc(event.getRc());
		return eventDTO;
	}
}
