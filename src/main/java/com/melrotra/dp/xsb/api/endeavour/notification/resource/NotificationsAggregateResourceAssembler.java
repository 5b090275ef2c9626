/*
 * Turns an aggregation request into a service call and wraps the result in a linked resource. The
 * body must contain "op" and "group", or null is returned and the controller answers 400. The
 * optional query filter is passed as plain text. Group, op and sort are serialized to JSON
 * strings, and skip and recordlimit are parsed as numbers. The service's results are converted to
 * a JSON object and returned with the total.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.notification.controller.NotificationController;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.service.notification.NotificationService;

import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NotificationsAggregateResourceAssembler extends BaseAggregateAssembler {

	public NotificationsAggregateResource toResource(NotificationService notificationService, Map<String,Object> params, Map<String,Object> request, Locale locale) {

		Object filter = params.get("filter");
		
		Object op = request.get("op");
		// A missing op or group returns null before the service is called.
		if (op == null) return null;
		
		Object group = request.get("group");
		if (group == null) return null;
		Object sort = request.get("sort");
		Object recordCount = request.get("recordlimit");
		// Record limit and skip default to 0 when missing or not numeric, e.g. "recordlimit": "25"
		// gives 25 while "abc" gives 0.
		Long records = 0l;
		if (recordCount != null && isNumber(recordCount.toString())){
		  records = Long.valueOf(recordCount.toString());
		}

		Object skipCount = request.get("skip");
		Long skip = 0l;
		if (skipCount != null && isNumber(skipCount.toString())){
		  skip = Long.valueOf(skipCount.toString());
		}
		
		AggregationDTO results = notificationService.aggregate(	filter!=null?filter.toString():null,
					group!=null?serializetoJSONString(group):null, 
							op!=null?serializetoJSONString(op):null, 
									sort!=null?serializetoJSONString(sort):null, skip, records
									);
		
		NotificationsAggregateResource notificationsAggregateResource = new NotificationsAggregateResource();
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder
				.linkTo(NotificationController.class)
				.slash("aggregate");
		
		// The links are built on the /aggregate path with the request's query parameters.
		notificationsAggregateResource.setLinks(LinkUtility.createResourceLinks(null,linkBuilder, params));

		
		// convert to JSON
		Object jsonRestObject = JSONSerializer.toJSON(results.getResults());
		notificationsAggregateResource.setResult(jsonRestObject);
		notificationsAggregateResource.setTotal(results.getTotal());
		return notificationsAggregateResource;
	}
	

}
