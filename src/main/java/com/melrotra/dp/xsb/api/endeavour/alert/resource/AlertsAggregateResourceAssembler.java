/*
 * Runs an alert aggregation through NotificationService and wraps the result with links. Grouping,
 * operation, sort and paging come from the request body, while the filter and the link parameters
 * come from params. Group, op and sort are serialized to JSON strings; the filter is passed in its
 * string form.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.alert.controller.AlertController;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.service.notification.NotificationService;

import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class AlertsAggregateResourceAssembler  extends BaseAggregateAssembler{
	
	
	public AlertsAggregateResource toResource(NotificationService notificationService,Map<String, Object> params, Map<String, Object> request,  Locale locale) {
		Object filter = params.get("filter");
		
		Object op =  request.get("op");
		// Without both an op and a group no aggregation runs and null is returned, so callers must
		// handle a null resource.
		if(op==null) return null;
		
		Object group = request.get("group");
		
		if(group==null) return null;
	
		
		Object sort =  request.get("sort");
		
	
		
		Object recordCount = request.get("recordlimit");
		// The record limit and skip default to 0 and take a value only when isNumber accepts their
		// text, so skip "10" gives 10 while skip "ten" stays 0.
		Long records = 0L;
		if(recordCount!=null&&isNumber(recordCount.toString())){
			records=Long.valueOf(recordCount.toString());
		}
	
		
		Object skipCount = request.get("skip");
		Long skip = 0L;
		if(skipCount!=null&&isNumber(skipCount.toString())){
			skip=Long.valueOf(skipCount.toString());
		}
        AggregationDTO results = notificationService.aggregate(filter!=null?filter.toString():null,
					group!=null?serializetoJSONString(group):null,
					op!=null?serializetoJSONString(op):null,
					sort!=null?serializetoJSONString(sort):null,skip,records);

		AlertsAggregateResource alertsAggregateResource = new AlertsAggregateResource();

		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(AlertController.class).slash("aggregate");
		alertsAggregateResource.setLinks(LinkUtility.createResourceLinks(null,linkBuilder,params));
		
		// The results are converted to a JSON structure for the response, and the service's total
		// is set alongside them.
		alertsAggregateResource.setResult(JSONSerializer.toJSON(results.getResults()));
		alertsAggregateResource.setTotal(results.getTotal());
		return alertsAggregateResource;
	}


}
