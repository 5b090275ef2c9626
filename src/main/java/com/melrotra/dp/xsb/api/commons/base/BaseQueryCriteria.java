package com.melrotra.dp.xsb.api.commons.base;

import java.util.Map;

/**
 * Encapsulates all the parameters related to an API call.
 * To be used in the service layer to pass around API parameters.
 */
public class BaseQueryCriteria {

	private int pageStartIndex;
	private int pageSize;
	private Embed embed;
	private BaseFilters filters;
	private Sorters sorters;
	private Map<String, Object> requestParams;
	
	/**
	 * Constructor. 
	 * @param requestParams - Map, contains the request parameters.
	 * 						  pageSize and pageStartIndex will be extracted and removed from requestParams in this constructor
	 */
	public BaseQueryCriteria(Map<String, Object> requestParams) {
		// Keeps the caller's map itself, not a copy. The paging keys are removed from that map,
		// and getNonPaginationParams returns it.
		this.requestParams = requestParams;
		// Missing keys leave both values at 0, unlike the default of 100 in BasePagingAssembler.
		// Values must be Strings, or a ClassCastException follows.
		setPageStartIndex(getAndRemovePageStartIndex());
		setPageSize(getAndRemovePageSize());
	}
	
	/**
	 * Constructor for all the parameters, including embed, filters and sorters, as additional to the above constructor
	 * @param requestParams
	 * @param filters - in JSON string, may be null
	 * @param sorters
	 * @param embed
	 */
	public BaseQueryCriteria(Map<String, Object> requestParams, String filters, Sorters sorters, Embed embed) {
		// Filters are parsed here, so parse errors surface from the constructor.
		this(requestParams);
		if (filters != null)
			this.filters = BaseFilters.fromString(filters);
		else
			this.filters = null; 
		this.sorters = sorters;
		this.embed = embed;
	}
	
	
	/**
	 * Get embed object, which contains a list of embed types
	 * @return
	 */
	public Embed getEmbed() {
		return embed;
	}
	public void setEmbed(Embed embed) {
		this.embed = embed;
	}
	
	/**
	 * Check if the embed has a particular type  
	 * @param type
	 * @return
	 */
	public boolean hasEmbed(String type) {
		// A null embed means no type is present.
		return (embed == null)?false:embed.contains(type);
	}
	
	/**
	 * Get filters
	 * @return
	 */
	public BaseFilters getFilters() {
		return filters;
	}
	
	/**
	 * Get filter's value by property name directly
	 * @param propName
	 * @return
	 */
	public Object getFilterValue(String propName) {
		// Returns null when no filters were given at all.
		return (filters == null)?null:filters.getFilter(propName).getValue();
	}
	
	public void setFilters(BaseFilters filters) {
		this.filters = filters;
	}
	
	/**
	 * Get sorters
	 * @return
	 */
	public Sorters getSorters() {
		return sorters;
	}
	
	public void setSorters(Sorters sorters) {
		this.sorters = sorters;
	}
	
	/**
	 * Check if in sorter exists a particular property and set as ASC
	 * If return true, database fields should be ordered by this property
	 * Use in find query
	 * @param property
	 * @return
	 */
	public boolean isSortAsc(String property) {
		// Missing sorters, or no sorter for the property, counts as neither ascending nor
		// descending.
		if (sorters == null)
			return false;
		Sorter sorter = sorters.getSorter(property);
		if (sorter == null)
			return false;
		return sorter.checkIfAsc();
	}
	
	/**
	 * Check if in sorter exists a particular property and set as DESC
	 * If return true, database fields should be ordered by this property with reverse order.
	 * Use in find query
	 * @param property
	 * @return
	 */
	public boolean isSortDesc(String property) {
		if (sorters == null)
			return false;
		Sorter sorter = sorters.getSorter(property);
		if (sorter == null)
			return false;
		return sorter.checkIfDesc();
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
	
	/**
	 * Get the query parameters other than pageSize and pageStartIndex
	 * @return
	 */
	public Map<String, Object> getNonPaginationParams() {
		return requestParams;
	}
	public String getNonPaginationParamsStr(){
		// Example: {a=1, b=x} gives "?a=1&b=x&", with a trailing '&' every time; an empty map
		// gives "?". Values are not URL-encoded, and order follows map iteration.
		String paramsStr = "?";
		for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
			paramsStr += (entry.getKey() + "=" + entry.getValue() + "&");
		}
		return paramsStr;
	}
	
	private int getAndRemovePageSize(){
		int retVal = 0;
		if (requestParams.containsKey("pageSize")) {
			retVal = Integer.parseInt((String)requestParams.get("pageSize"));
			requestParams.remove("pageSize");
		}
		return retVal;
	}
	
	private int getAndRemovePageStartIndex(){
		int retVal = 0;
		if (requestParams.containsKey("pageStartIndex")) {
			retVal = Integer.parseInt((String)requestParams.get("pageStartIndex"));
			requestParams.remove("pageStartIndex");
		}
		return retVal;
	}
}
