package com.melrotra.dp.xsb.api.commons.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to provide various methods for different assemblers
 */
public abstract class BasePagingAssembler extends BaseAssembler {

	/**
	 * Returns page size, 100 if not given
	 * @param params
	 *            the input params from restful api
	 * @return page size
	 */
	protected int getDataCount(Map<String, Object> params) {
		// Defaults to 100. The value must be a String, or a ClassCastException follows;
		// non-numeric text throws NumberFormatException.
		int retVal = 100;
		if (params.containsKey("pageSize")) {
			retVal = Integer.parseInt((String)params.get("pageSize"));
		}
		return retVal;
	}
	
	/**
	 * Returns skip count
	 * @param params
	 *            the input params from restful api
	 * @return number of skip count
	 */
	protected int getSkipCount(Map<String, Object> params) {
		// Defaults to 0. It has the same String requirement as the page size.
		int retVal = 0;
		if (params.containsKey("pageStartIndex")) {
			retVal = Integer.parseInt((String)params.get("pageStartIndex"));
		}

		return retVal;
	}
	
	/**
	 * check if page is seeded
	 * @param params
	 * @return
	 */
	protected boolean isPageSeeded(Map<String, Object> params) {
		if (params.containsKey("pageSeeds")) 
			return true;
		else
			return false;
	}
	
	/**
	 * return page seeds
	 * @param params
	 * @return
	 */
	protected String getPageSeeds(Map<String, Object> params) {
		if (params.containsKey("pageSeeds")) {
			// toString() accepts values of any type, but a key mapped to null throws
			// NullPointerException.
			return params.get("pageSeeds").toString();
		}
		return "";
	}
	
	/**
	 * Returns a copy of the request params without the "pageSize", "pageStartIndex" and "pageSeeds" keys.
	 */
	protected Map<String, Object> processParams(Map<String, Object> params) {
		// Copies the map first, so the caller's map is left unchanged.
		Map<String, Object> retVal = new HashMap<String, Object> (params);
		retVal.remove("pageSize");
		retVal.remove("pageStartIndex");
		retVal.remove("pageSeeds");
		
		return retVal;
	}
	
	
}
