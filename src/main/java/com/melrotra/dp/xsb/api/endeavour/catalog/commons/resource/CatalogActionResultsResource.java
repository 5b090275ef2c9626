package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Response body of a catalog action (aggregate, distinct, query): the action's results as JSON.
 */
public class CatalogActionResultsResource extends BaseResourceSupport {

	private Object results;

	public Object getResults() {
		return results;
	}

	public void setResults(Object results) {
		this.results = results;
	}
}
