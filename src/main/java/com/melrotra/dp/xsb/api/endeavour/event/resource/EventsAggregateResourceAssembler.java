/*
 * Turns an aggregation request into an EventsAggregateResource. It reads an optional filter from
 * the params map, and the op, group, sort, record limit and skip settings from the request map. It
 * passes them to EventService.aggregate and wraps the returned results and total together with
 * links to the aggregate endpoint.
 */
package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.event.controller.EventController;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.service.event.EventService;

import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class EventsAggregateResourceAssembler extends BaseAggregateAssembler{

	public EventsAggregateResource toResource(EventService eventService, Map<String, Object> params, Map<String, Object> request, Locale locale) {
		// filter is optional
		Object filter =  params.get("filter");
		
		// op is NOT optional
		Object op = request.get("op");
		// A missing op or group makes the method return null without calling the service, so
		// callers must handle a null resource.
		if(op == null){
			return null;
		}

		// group is NOT optional
		Object group = request.get("group");
		if(group == null){
			return null;
		}

		// not mandatory
		Object sort = request.get("sort");
		Object recordCount = request.get("recordlimit");
		Long records =0L;
		// Record limit and skip default to 0 and are parsed only when the inherited isNumber check
		// accepts their text; for recordlimit "50" records becomes 50, while "abc" leaves it at 0.
		if(recordCount!= null && isNumber(recordCount.toString()))
			records = Long.valueOf(recordCount.toString());
		Object skipCount = request.get("skip");
		Long skip =0L;
		if(skipCount!= null && isNumber(skipCount.toString()))
			skip = Long.valueOf(skipCount.toString());
		
		// Group, op and sort are serialized to JSON strings, while the filter is passed as its
		// plain toString text.
		AggregationDTO results = eventService.aggregate(filter != null ? filter.toString() : null,
				group != null ? serializetoJSONString(group) : null,
				op != null ? serializetoJSONString(op) : null,
						sort != null ? serializetoJSONString(sort) : null, skip, records);

		EventsAggregateResource eventsAggregateResource = new EventsAggregateResource();
		// Links are rooted at the controller path plus /aggregate, with the params map handed to
		// LinkUtility to shape them.
		LinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(EventController.class).slash("aggregate");
		eventsAggregateResource.setLinks(LinkUtility.createResourceLinks(null, linkBuilder, params));
		
		eventsAggregateResource.setResult(JSONSerializer.toJSON(results.getResults()));
		eventsAggregateResource.setTotal(results.getTotal());

		return eventsAggregateResource;
	}

}
