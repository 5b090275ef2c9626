/*
 * A page wrapper: a list of event resources with a count and a page number.
 */
package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import java.util.List;

/**
 * One page of events with the total number of matches.
 */
public class EventsResource extends BaseResourceSupport {

	private List<EventDetailResource> events;
	/**
	 * A primitive long, so it reads 0 when never set, not null.
	 */
	private long total;
	/**
	 * A primitive int that defaults to 0; this class does not say whether numbering starts at 0 or
	 * 1.
	 */
	private int page;

	public List<EventDetailResource> getEvents() {
		return events;
	}

	/**
	 * Stores the given list reference itself, so later changes to that list show through.
	 */
	public void setEvents(List<EventDetailResource> events) {
		this.events = events;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
