/*
 * Runs an aggregation query over preferences and wraps the result with links. The filter comes
 * from params, while the operation, grouping, sort, record limit and skip come from the request
 * map.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.preference.controller.PreferenceController;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.service.preference.PreferenceService;

import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class PreferencesAggregateResourceAssembler extends BaseAggregateAssembler {
	/**
	 * Assemble the Aggregate Preference Results and associated Links.
	 * 
	 * @param preferenceService
	 * @param params
	 * @param request
	 * @param locale
	 * @return - PreferencesAggregateResource
	 */
	public PreferencesAggregateResource toResource(final PreferenceService preferenceService,
			final Map<String, Object> params, final Map<String, Object> request, final Locale locale) {

		final Object filter = params.get("filter");
		final Object op = request.get("op");
		// Both the operation and the grouping are required. If either is missing, null is returned
		// and the service is never called.
		if (null == op) {
			return null;
		}
		final Object group = request.get("group");
		if (null == group) {
			return null;
		}

		final Object sort = request.get("sort");

		final Object recordCount = request.get("recordlimit");
		Long records = 0L;
		// isNumber guards the parse, so an absent or non-numeric limit, such as "abc", leaves the
		// value at 0; skip is handled the same way.
		if (recordCount != null && isNumber(recordCount.toString())) {
			records = Long.valueOf(recordCount.toString());
		}
		final Object skipCount = request.get("skip");
		Long skip = 0L;
		if (skipCount != null && isNumber(skipCount.toString())) {
			skip = Long.valueOf(skipCount.toString());
		}

		// The filter is passed as its plain string form. Group, op and sort are serialized to JSON
		// strings before the service call.
		final AggregationDTO results = preferenceService.aggregate(filter != null ? filter.toString() : null,
				group != null ? serializetoJSONString(group) : null, op != null ? serializetoJSONString(op) : null,
				sort != null ? serializetoJSONString(sort) : null, skip, records);
		final PreferencesAggregateResource preferencesAggregateResource = new PreferencesAggregateResource();
		// Build Resource Links based on incoming request
		final WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder
				.linkTo(PreferenceController.class).slash("aggregate");
		// Links are built on the controller's "/aggregate" path with the incoming params.
		preferencesAggregateResource.setLinks(LinkUtility.createResourceLinks(null, linkBuilder, params));
		// The service results are converted into a JSON structure with JSONSerializer, and the
		// total is copied from the same AggregationDTO.
		preferencesAggregateResource.setResult(JSONSerializer.toJSON(results.getResults()));
		preferencesAggregateResource.setTotal(results.getTotal());
		return preferencesAggregateResource;

	}

}
