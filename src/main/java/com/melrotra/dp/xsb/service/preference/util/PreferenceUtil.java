/*
 * Keeps one static PreferenceService, installed by setService, and forwards value lookups to it.
 */
package com.melrotra.dp.xsb.service.preference.util;

import com.melrotra.dp.xsb.service.preference.PreferenceService;

public class PreferenceUtil {

	private static PreferenceService service; 
	
	public static void setService(PreferenceService prefService){
		service = prefService;
	}
	
	public static Object getValue(String nameKey) {
		// Until a non-null service is set, lookups return null instead of failing.
		if(service == null) return null;
		return service.getValue(nameKey);
	}
	
}
