/*
 * Holds the paging, filtering, sorting and embedding options of one list request. The constructor
 * pulls pageStartIndex, pageSize and slaPageStartIndex out of the request parameter map as
 * integers and removes them, so the same map, kept by reference, later serves as the
 * non-pagination parameters. Filters, sorters and embed are set afterwards, and the filter and
 * sorter lookups return null or false when those are unset.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseQueryOptions {
	
	private int pageStartIndex;
	private int slaPageStartIndex;
	private int pageSize;
	private Embed embed;
	private Filters filters;
	private Sorters sorters;
	private XSBFilters xfilters;
	private Map<String,Object> requestParams;

	/**
	 * The map is stored first because each extractor reads and mutates requestParams; the caller's
	 * map loses the three paging keys. A missing key yields 0, a non-numeric value throws
	 * NumberFormatException and a non-String value a ClassCastException.
	 */
	public BaseQueryOptions(Map<String,Object> requestParams) {
		this.requestParams = requestParams;
		this.setPageStartIndex(getAndRemovePageStartIndex());
		this.setPageSize(getAndRemovePageSize());
		this.setSlaPageStartIndex(getAndRemoveSlaPageStartIndex());
	}

    public BaseQueryOptions(Map<String,Object> requestParams, Filters filters, Sorters sorters, Embed embed) {
        this(requestParams);
        this.filters = filters;
        this.sorters = sorters;
        this.embed = embed;
    }

    /**
     * Deep copy by a Jackson round trip through JSON; any IOException falls back to a fresh
     * instance built from an empty map, with all paging values 0 and no filters, sorters or embed.
     */
    public BaseQueryOptions copy(){
    	try {
			ObjectMapper mapper = new ObjectMapper();
			String json = mapper.writeValueAsString(this);
		    return mapper.readValue(json, BaseQueryOptions.class);
		} catch (IOException e) {
			return new BaseQueryOptions(new HashMap<>());
		}
    }

	public Embed getEmbed() {
		return embed;
	}

	public void setEmbed(Embed embed) {
		this.embed = embed;
	}

	public boolean hasEmbed(String type) {
		return embed != null && embed.contains(type);
	}

	public Filters getFilters() {
		return filters;
	}

	public String getFilterValue(String name){
        if(filters == null) return null;
		FilterWithOp filter = filters.getFilter(name);
        return filter == null?null:filter.getValue();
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
	
	
	public XSBFilters getXfilters() {
		return xfilters;
	}
	
	public Object getxFilterValue(String name){
		XSBFilterWithOp filter = xfilters.getFilter(name);
        return filter == null?null:filter.getValue();
	}

	public void setXfilters(XSBFilters xfilters) {
		this.xfilters = xfilters;
	}

	/**
	 * Removes the named filter as a side effect; Filters.getAndRemoveFilter drops every filter
	 * with that property and returns the last one, while getFilterValue returns the first.
	 */
	public String getAndRemoveFilterValue(String name) {
		if (filters == null || name == null || filters.getFilter(name) == null) {
			return null;
		}
		return filters.getAndRemoveFilter(name).getValue();
	}

	public String getAndRemoveFilterValue(String name, FilterOperator op) {
		if (filters == null || name == null || filters.getFilter(name) == null) {
			return null;
		}
		FilterWithOp filterWithOp = filters.getAndRemoveFilter(name);
		// The filter is already removed here, so one whose operator differs from op is dropped and
		// null returned; the match compares getOp() with op.toString() exactly.
		if (filterWithOp.getOp().equals(op.toString())) {
			return filterWithOp.getValue();
		}
		return null;
	}

	public boolean isFromHLO() {
		// True only when the from parameter equals hlo ignoring case, e.g. HLO; the value must be
		// a String.
		if (requestParams != null && requestParams.get("from") != null)
			return "hlo".equalsIgnoreCase((String) requestParams.get("from"));
		else
			return false;
	}

	/**
	 * Direction matching is case-sensitive, so a sorter with direction asc counts as neither
	 * ascending nor descending.
	 */
	public boolean isSortAsc(String sortr) {
		if (sorters == null) return false;
		Sorter sorter = sorters.getSorter(sortr);
		if (sorter == null) return false;
		return sorter.checkIfAsc();
	}

	public boolean isSortDesc(String sortr) {
		if (sorters == null) return false;
		Sorter sorter = sorters.getSorter(sortr);
		if (sorter == null) return false;
		return sorter.checkIfDesc();
	}

	public int getSlaPageStartIndex() {
		return slaPageStartIndex;
	}

	public void setSlaPageStartIndex(int slaPageStartIndex) {
		this.slaPageStartIndex = slaPageStartIndex;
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

	public Map<String,Object> getNonPaginationParams() {
		return requestParams;
	}

	/**
	 * Each pair is written as key=value followed by &, so {a=1} gives ?a=1& and an empty map gives
	 * just ?; values are not URL-encoded.
	 */
	public String getNonPaginationParamsStr() {
		String paramsStr = "?";

		for(Map.Entry<String, Object> entry: requestParams.entrySet()) {
			paramsStr += entry.getKey() + "=" + entry.getValue() + "&";
		}

		return paramsStr;
	}

	private int getAndRemovePageSize() {
		int retVal = 0;

		if(requestParams.containsKey("pageSize")) {
			retVal = Integer.parseInt((String) requestParams.get("pageSize"));
			requestParams.remove("pageSize");
		}

		return retVal;
	}

	private int getAndRemovePageStartIndex() {
		int retVal = 0;

		if(requestParams.containsKey("pageStartIndex")) {
			retVal = Integer.parseInt((String) requestParams.get("pageStartIndex"));
			requestParams.remove("pageStartIndex");
		}

		return retVal;
	}

	private int getAndRemoveSlaPageStartIndex() {
		int retVal = 0;

		if(requestParams.containsKey("slaPageStartIndex")) {
			retVal = Integer.parseInt((String) requestParams.get("slaPageStartIndex"));
			requestParams.remove("slaPageStartIndex");
		}

		return retVal;
	}
}
