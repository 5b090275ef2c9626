package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.type;

/**
 * Request body of a catalog query by POST: the filter, as JSON text.
 */
public class GetSupportedObjectFilter {

	private String filter;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
