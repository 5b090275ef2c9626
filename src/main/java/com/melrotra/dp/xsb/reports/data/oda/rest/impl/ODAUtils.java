/*
 * Static check that an API name is present and not blank.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

public class ODAUtils {

	public static boolean isValidApiName(String apiName) {
		// Null is tested first; whitespace-only names trim to empty and fail.
		if(apiName != null && apiName.trim().length() > 0)
			return true;
		
		return false;
	}
}
