/*
 * Read-only view of a request's query options: embed set, sorters, filters, sort-direction checks
 * and paging values, plus the remaining non-paging parameters as a map and as a string.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.XSBFilters;

import java.util.Map;

public interface QueryOptions {
	
	public Embed getEmbed();
	
	public boolean hasEmbed(String type);
	
	public Sorters getSorters();
	
	public XSBFilters getXfilters();
	
	public boolean isSortAsc(String property);
	
	public boolean isSortDesc(String property);
	
	public int getPageStartIndex();	

	public int getPageSize();
	
	public Map<String, Object> getNonPaginationParams();
	
	public String getNonPaginationParamsStr();

}
