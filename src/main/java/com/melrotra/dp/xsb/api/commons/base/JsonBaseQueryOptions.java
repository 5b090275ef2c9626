/*
 * Holds the options for one query: paging numbers are taken out of the request parameter map when
 * the object is built, and filters, sorters, embed types and XSB filters come from the constructor
 * or the setters. Because the paging keys are removed, the kept map afterwards holds only the
 * other request parameters, which are returned as a map or as a query string. Lookup helpers give
 * null or false when the filter or sorter holder is missing.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;

import java.util.Map;

/**
 * Same paging behaviour as BaseQueryOptions, but the filters are held as JsonFilters.
 */
public class JsonBaseQueryOptions implements QueryOptions{
	
	private int pageStartIndex, pageSize;
	private Embed embed;
	private JsonFilters filters;	
	private Sorters sorters;
	private XSBFilters xfilters;
	/**
	 * Kept by reference, so removals during construction show in the caller's map.
	 */
	private Map<String, Object> requestParams;

	/**
	 * The map is modified: "pageStartIndex" and "pageSize" are removed after they are parsed as
	 * integers from String values. An absent key leaves 0.
	 */
	public JsonBaseQueryOptions(Map<String, Object> requestParams) {
		this.requestParams = requestParams;
		// The map must be assigned first because both helpers read requestParams.
		this.setPageStartIndex(getAndRemovePageStartIndex());
		this.setPageSize(getAndRemovePageSize());
	}

	public JsonBaseQueryOptions(Map<String, Object> requestParams, JsonFilters filters, Sorters sorters, Embed embed) {
		// Pagination is extracted before the remaining options are assigned.
		this(requestParams);
		this.filters = filters;
		this.sorters = sorters;
		this.embed = embed;
	}
	
	public Embed getEmbed() {
		return embed;
	}

	public void setEmbed(Embed embed) {
		this.embed = embed;
	}

	public boolean hasEmbed(String type) {
		return null == embed ? false : embed.contains(type);
	}
	
	public JsonFilters getFilters() {
		return filters;
	}
	
	 public String getFilterValue(String name) {
			// Null when no filters are set or none has that name; otherwise the named filter's
			// value.
			return filters == null || filters.getFilter(name) == null ? null : filters.getFilter(name).getValue();			
	}

	public void setFilters(JsonFilters filters) {
		this.filters = filters;
	}
	
	public Sorters getSorters() {
		return sorters;
	}
	
	public void setSorters(Sorters sorters) {
		this.sorters = sorters;
	}
	
    public XSBFilters getXfilters() {
        return xfilters;
    }
	
	/**
	 * Same null rules as getFilterValue, but the XSB filter value comes back as an Object.
	 */
	public Object getxFilterValue(String name) {
		if (xfilters == null) {
			return null;
		}
		XSBFilterWithOp filter = xfilters.getFilter(name);
		return filter == null ? null : filter.getValue();
	}
	
	public void setXfilters(XSBFilters xfilters) {
		this.xfilters = xfilters;
	}	

	/**
	 * A missing sorter list or property gives false for both directions.
	 */
	public boolean isSortAsc(String property) {
		if (null == this.sorters) {
			return false;
		}
		Sorter sorter = sorters.getSorter(property);
		return null == sorter ? false : sorter.checkIfAsc();
	}
	
	/**
	 * A property can give false for both isSortAsc and isSortDesc.
	 */
	public boolean isSortDesc(String property) {
		if (null == this.sorters) {
			return false;
		}
		Sorter sorter = sorters.getSorter(property);
		return null == sorter ? false : sorter.checkIfDesc();
	}

	public int getPageStartIndex() {
		return pageStartIndex;
	}

	public void setPageStartIndex(int pageStartIndex) {
		this.pageStartIndex = pageStartIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Map<String, Object> getNonPaginationParams() {
		return requestParams;
	}
	
	/**
	 * Example: {x=5} gives "?x=5&". An empty map gives just "?".
	 */
	public String getNonPaginationParamsStr() {
		String paramsStr = "?";
		// Entry order follows the map's own iteration order, and a null value is written as the
		// text null.
		for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
		    paramsStr += entry.getKey() + "=" + entry.getValue()+"&";
		}
		return paramsStr;
	}
	
	private int getAndRemovePageSize() {
		int retVal = 0;
		if (requestParams.containsKey("pageSize")) {
			// The value must be a String holding an integer, so "20" gives 20; another type throws
			// ClassCastException, and non-numeric text throws NumberFormatException before the key
			// is removed.
			retVal =  Integer.parseInt((String) requestParams.get("pageSize"));
			requestParams.remove("pageSize");
		}
		
		return retVal;
	}
	
	private int getAndRemovePageStartIndex() {
		int retVal = 0;
		if (requestParams.containsKey("pageStartIndex")) {
			// Same parsing rules and exceptions as for pageSize.
			retVal = Integer.parseInt((String) requestParams.get("pageStartIndex"));
			requestParams.remove("pageStartIndex");
		}
		
		return retVal;
	}

}
