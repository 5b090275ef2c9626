/*
 * Looks up a key in a json-lib object and returns null when the lookup throws (logged at debug) or
 * when the value is a JSONObject that JSONUtils.isNull treats as null.
 */
package com.melrotra.dp.xsb.commons.utility;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonHelper {

	private static final Logger logger = LoggerFactory.getLogger(JsonHelper.class);

	public static Object getJSONObjectValue(JSONObject obj, String key) {
		Object result = null;
		try {
			result = obj.get(key);
		} catch (Exception e) {
			logger.debug("JsonHelper getJSONObjectValue " + key + " Object was not found ", e);
		}
		
		if (result instanceof JSONObject) {
			if (JSONUtils.isNull(result)) return null; 
		}
		
		return result;
	}
	
}
