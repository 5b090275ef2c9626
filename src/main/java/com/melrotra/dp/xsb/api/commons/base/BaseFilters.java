package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;

/**
 * Filters sent in URL query string from UI like: 
 * filters=[{"property":"phone","value":"priv","operator":"="}]
 * for AND operation, sample like: filters=[{"property":"y","value":30},{"property":"z","value":5}]
 * 
 */
public class BaseFilters extends XSBFilters {

	public BaseFilters(XSBFilterWithOp[] filters) {
		super(filters);
	}
	
	/**
	 * jsonStr is the filters array text shown above; parsing and parse failures are handled by
	 * XSBFilterWithOp.deSerialize.
	 */
	public static BaseFilters fromString(String jsonStr) {
		return new BaseFilters(XSBFilterWithOp.deSerialize(jsonStr));
	}
	
}
