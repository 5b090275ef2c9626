/*
 * Builds a Filters object from a JSON filter string, letting FilterWithOpExtended parse and expand
 * it first; a parse failure reaches the caller as an XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

public class FiltersExtended extends Filters {
	public FiltersExtended(FilterWithOp[] filters) {
		super(filters);
	}
	
	public static FiltersExtended fromString(String jsonStr){
		return new FiltersExtended(FilterWithOpExtended.deSerialize(jsonStr));
	}

}
