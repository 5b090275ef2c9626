/*
 * Produces a page of event search results. EventService.searchEvents runs the criteria, and the
 * shared EventDetailResourceAssembler converts each returned DTO. The list is then wrapped in an
 * EventsResource with a total, a page number and links. Paging links come from helpers inherited
 * from BasePageResourceAssembler and are added only when pagination is requested.
 */
package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;
import com.melrotra.dp.xsb.service.event.EventService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Component
public class EventsResourceAssembler extends BasePageResourceAssembler {

	@Autowired
	private EventDetailResourceAssembler eventDetailResourceAssembler;

	/**
	 * Replaces the autowired assembler, letting a different converter be set by hand.
	 */
	public void setEventResourceAssembler(EventDetailResourceAssembler eventDetailResourceAssembler) {
		this.eventDetailResourceAssembler = eventDetailResourceAssembler;
	}

	public EventsResource toResource(EventService eventService, EventSearchCriteria sC, Boolean pagination) {
		EventsResource eventResource = new EventsResource();

		List<EventSearchDTO> eventDTOs = eventService.searchEvents(sC);

		List<EventDetailResource> eventSet = new ArrayList<EventDetailResource>();

		long total = 0L;
		Integer page = 0;
		// Each DTO carries the overall total and page, which are overwritten on every pass, so the
		// last DTO's values win; an empty result leaves total 0 and page 0.
		for (EventSearchDTO dto : eventDTOs) {
			total = dto.getTotal();
			page = dto.getPage();

			eventSet.add(eventDetailResourceAssembler.toResource(dto));
		}
		eventResource.setEvents(eventSet);

		// build the links
		EventResourceLinks links = new EventResourceLinks();
		// The self link is the full URI of the current request, so this method must run inside a
		// servlet request.
		String path = ServletUriComponentsBuilder.fromCurrentRequest().build().toUriString();

		links.setSelf(Link.of(path, "self"));
		// pagination is unboxed here, so it must not be null. The current index and page size come
		// from the criteria, and previous and next indexes are derived from them and the total.
		// The first link always uses index 0, and the last link uses the total cast to int.
		if (pagination) {
			String newPath = removePageSizeAndStartPageIndex(path);
			int curPageIndex = sC.getStartIndex();
			int pageSize = sC.getRequestCount();
			int prevPageIndex = getPrevPageIndex(curPageIndex, pageSize);
			int nextPageIndex = getNextPageIndex(curPageIndex, pageSize, total);
			links.setFirstPage(getFirstPageLink(newPath, pageSize, 0, isFirstFilter()));
			links.setNextPage(getNextPageLink(newPath, pageSize, nextPageIndex, isFirstFilter()));
			links.setPrevPage(getPrevPageLink(newPath, pageSize, curPageIndex, prevPageIndex, isFirstFilter()));
			links.setLastPage(getLastPageLink(newPath, pageSize, (int) total, isFirstFilter()));
		}
		eventResource.setLinks(links);
		eventResource.setTotal(total);
		eventResource.setPage(page);
		return eventResource;
	}

}
