/*
 * Wraps an array of JsonFilterWithOp parsed from a JSON string, lets callers look filters up by
 * property, and serializes them back through JsonFilterWithOp. Its static fromString(String) has
 * the shape CommonPropertyEditor invokes.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.ArrayList;
import java.util.List;

public class JsonFilters {
	private JsonFilterWithOp[] filters;
	
	public JsonFilters(JsonFilterWithOp[] filters) {
		this.filters = filters;
	}

	public static JsonFilters fromString(String jsonStr) {
		return new JsonFilters(JsonFilterWithOp.deSerialize(jsonStr));		
	}
	
	public JsonFilterWithOp[] getFilters() {
		return filters;
	}

	/**
	 * Returns the first filter whose property equals the name, or null; a filter with a null
	 * property throws NullPointerException.
	 */
	public JsonFilterWithOp getFilter(String propertyName) {
		for( JsonFilterWithOp filter : filters) {
			if(filter.getProperty().equals(propertyName)) {
				return filter;
			}
		}
		return null;
	}
	
	/**
	 * Collects every matching filter in array order and returns an empty list when none match.
	 */
	public List<JsonFilterWithOp> getFilterList(String propertyName) {
		List<JsonFilterWithOp> list = new ArrayList<JsonFilterWithOp>(filters.length);
		for(JsonFilterWithOp filter : filters) {
			if(filter.getProperty().equals(propertyName)) {
				list.add(filter);
			}
		}
		return list;
	}
	
	public static final String toString(JsonFilters filters) {
		
		return JsonFilterWithOp.toString(filters.getFilters());
		
	}
	
}
