/*
 * Carries the options of one trigger-list request: offset and page size, link builders for the
 * current and parent resources, extra query parameters, filters and sorters.
 * TriggersResourceAssembler reads the paging values and link builders to compute the page number
 * and paging links. A static table translates API field names into stored ones.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.resource;

import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.HashMap;
import java.util.Map;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourceOption {

	private int skipCount;
	/**
	 * Page size; the list assembler divides skipCount by it, so it must be above zero when a page
	 * is built.
	 */
	private int dataCount;
	private WebMvcLinkBuilder parentLinkBuilder;
	private WebMvcLinkBuilder currentLinkBuilder;
	private Map<String, Object> params;
	private Filters filters;
	private Sorters sorters;

	/**
	 * Filled once when the class loads. Both triggertype and scheduletype translate to
	 * scheduletype, and any other name, including case variants, gives null.
	 */
	private static final HashMap<String, String> FIELD_NAME_MAP = new HashMap<String, String>();
	static {
		FIELD_NAME_MAP.put("name", "name");
		FIELD_NAME_MAP.put("category", "category");
		FIELD_NAME_MAP.put("scheduletype", "scheduletype");
		FIELD_NAME_MAP.put("triggertype", "scheduletype");
	}

	public static String translateFieldName(String apiFieldName) {
		return FIELD_NAME_MAP.get(apiFieldName);
	}

	public Filters getFilters() {
		return filters;
	}

	public void setFilters(Filters filters) {
		this.filters = filters;
	}

	public Sorters getSorters() {
		return sorters;
	}

	public void setSorters(Sorters sorters) {
		this.sorters = sorters;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public int getSkipCount() {
		return skipCount;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	public WebMvcLinkBuilder getParentLinkBuilder() {
		return parentLinkBuilder;
	}

	public void setParentLinkBuilder(WebMvcLinkBuilder parentLinkBuilder) {
		this.parentLinkBuilder = parentLinkBuilder;
	}

	public WebMvcLinkBuilder getCurrentLinkBuilder() {
		return currentLinkBuilder;
	}

	public void setCurrentLinkBuilder(WebMvcLinkBuilder currentLinkBuilder) {
		this.currentLinkBuilder = currentLinkBuilder;
	}

	/**
	 * Gives null both when no filters were set and when no filter has this name; otherwise it
	 * gives the matched filter's raw value string.
	 */
	public String getFilterValue(String name) {
		if (null == filters) {
			return null;
		}
		FilterWithOp filter = filters.getFilter(name);
		return filter == null ? null : filter.getValue();
	}

}
