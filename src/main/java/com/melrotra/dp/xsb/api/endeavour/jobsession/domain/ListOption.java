package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.JsonFilters;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.HashMap;

/**
 * Paging, embed, filter and sort options for a list request. skipCount and dataCount default to 0
 * when never set.
 */
public class ListOption {

	// map openness schema fieldName to internal JPA mapped fieldName
	private static final HashMap<String, String> fieldNameMap = new HashMap<String, String>();
	private int skipCount;
	private int dataCount;
	private Embed embed;
	private JsonFilters filters;
	private Sorters sorters;

	static {
		// Every entry currently maps a name to itself; an API field not listed here maps to null.
		fieldNameMap.put("jobName", "jobName");
		fieldNameMap.put("type", "type");
		fieldNameMap.put("subType", "subType");
		fieldNameMap.put("serviceId", "serviceId");
		fieldNameMap.put("start", "start");
		fieldNameMap.put("end", "end");
		fieldNameMap.put("duration", "duration");
		fieldNameMap.put("status", "status");
		fieldNameMap.put("results", "results");
		fieldNameMap.put("description", "description");
	}

	/**
	 *
	 * @param apiFieldName
	 * @return dto fieldName
	 */
	static public String getDTOFieldName(String apiFieldName) {
		// Returns null for an unknown name and for null, since no null key is stored.
		return fieldNameMap.get(apiFieldName);
	}

	/**
	 * @return embed
	 */
	public Embed getEmbed() {
		return embed;
	}

	/**
	 * @param embed
	 *            embed to set
	 */
	public void setEmbed(Embed embed) {
		this.embed = embed;
	}

	/**
	 * Check passed in embedded type is available or not
	 * 
	 * @param type
	 * @return boolean
	 */
	public boolean hasEmbed(String type) {
		// A null embed means nothing was asked to be embedded, so the result is false.
		return (this.embed == null) ? false : this.embed.contains(type);
	}

	/**
	 * @return filters
	 */
	public JsonFilters getFilters() {
		return filters;
	}

	/**
	 * Retrieve filter by passed in field name. Return null if not there.
	 * 
	 * @param name
	 * @return filter value
	 */
	public String getFilterValue(String name) {
		// No filters and no filter for this name both give null, as does a filter whose value is
		// null.
		if (null == filters) {
			return null;
		}

		JsonFilterWithOp filter = filters.getFilter(name);
		return (filter == null) ? null : filter.getValue();
	}

	/**
	 * @param filters
	 *            filters to set
	 */
	public void setFilters(JsonFilters filters) {
		this.filters = filters;
	}

	/**
	 * @return sorters
	 */
	public Sorters getSorters() {
		return sorters;
	}

	/**
	 * @param sorters
	 */
	public void setSorters(Sorters sorters) {
		this.sorters = sorters;
	}

	/**
	 * Return if the given property is sorted ascending.
	 * 
	 * @param property
	 * @return boolean
	 */
	public boolean isSortAsc(String property) {
		// False when there are no sorters or no sorter for the property, so false here does not
		// imply the property is sorted descending.
		if (sorters == null) {
			return false;
		}

		Sorter sorter = sorters.getSorter(property);

		return (sorter == null) ? false : sorter.checkIfAsc();
	}

	/**
	 * Same rules as isSortAsc; false does not imply the property is sorted ascending.
	 */
	public boolean isSortDesc(String property) {
		if (sorters == null) {
			return false;
		}

		Sorter sorter = sorters.getSorter(property);

		return (sorter == null) ? false : sorter.checkIfDesc();
	}

	/**
	 * @return skipCount
	 */
	public int getSkipCount() {
		return skipCount;
	}

	/**
	 * @param skipCount
	 *            skipCount to set
	 */
	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	/**
	 * @return dataCount
	 */
	public int getDataCount() {
		return dataCount;
	}

	/**
	 * @param dataCount
	 *            dataCount to set
	 */
	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

}
