/*
 * Normalizes the application registry JSON returned by a Eureka server and can narrow it to one
 * application. processAppsInfo parses the response text, passes it to wrapApplicationWithArray so
 * that a single "application" object, and a single "instance" object inside each entry, become
 * one-element arrays, and then, when the filter set holds an "eapp" filter with a value, passes
 * the result to getEappList to keep only the entries whose name matches. Both helpers change the
 * JSONObject they are given and return that same object. Each public method has an overload that
 * logs to this class's own logger.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.melrotra.dp.xsb.api.commons.filter.JsonFilterSet;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to read eapps info from eureka server
 */
public class EurekaUtility {

	private static final Logger localLogger = LoggerFactory.getLogger(EurekaUtility.class);

	public static JSONObject processAppsInfo(String response, JsonFilterSet filters) {
		return processAppsInfo(response, filters, localLogger);
	}
	
	public static JSONObject processAppsInfo(String response, JsonFilterSet filters, Logger logger) {
		
		JSONObject jsonResponse = new JSONObject();
		try {
	        // Unparsable text returns the empty object created above instead of throwing, so
	        // callers get {} and an info log line.
	        jsonResponse = wrapApplicationWithArray(JSONObject.fromObject(response), logger);
		} catch (JSONException e) {
			logger.info("JSONException caught while processing eappsinfo response: " + e.getMessage());
			return jsonResponse;
		}
	        
        /*
         * Check if we were provided with a filter to return
         * applications only for a specific/granular category. 
         */
        if (filters != null) {
	        logger.info("processeAppsInfo ==> Filtering for specific eapp");
	        // Only the "eapp" filter is used, and only its value; its operator and any other
	        // filters in the set are ignored.
	        if (filters.getFilters() != null && filters.getFilter("eapp") != null) {
	            JsonFilterWithOp filter = filters.getFilter("eapp");
	            String eappFilterValue = filter.getValue();
	            
	            if (eappFilterValue != null)
	            {
	            	logger.info("eappFilterValue: " + eappFilterValue);
	            	jsonResponse = getEappList(jsonResponse, eappFilterValue, logger);
	            }
	        } 
        }
		
		return jsonResponse;
	}
	
    //
    // Wrap Eureka application member having a single instance with added array (more consistent for parsing)
    // Put result back into JSONObject for returning in JSON format
    //
	public static JSONObject wrapApplicationWithArray(JSONObject jsonResponse) {
		return wrapApplicationWithArray(jsonResponse, localLogger);
	}
	
	public static JSONObject wrapApplicationWithArray(JSONObject jsonResponse, Logger logger) {
		// A response without "applications", or without "application" under it, is returned as it
		// came in.
		if (jsonResponse.containsKey("applications") == false) {
			return jsonResponse;
		}

		JSONObject jsonApplications = jsonResponse.getJSONObject("applications");
		if (jsonApplications.containsKey(Constants.APPLICATION) == false) {
			return jsonResponse;
		}


		try {
			// Example: {"application":{"name":"A"}} becomes {"application":[{"name":"A"}]}; a
			// value that is already an array is left alone.
			if (jsonApplications.get(Constants.APPLICATION) instanceof JSONObject) {
				JSONObject jsonApplication = jsonApplications.getJSONObject(Constants.APPLICATION);
				if (jsonApplication.isArray() == false ) {
					JSONArray jsonArray = new JSONArray();
					jsonArray.add(jsonApplication);
					jsonApplications.put(Constants.APPLICATION, jsonArray);
				}
			}

		} catch (JSONException e) {
			logger.info("JSONException processing eappsinfo.application: " + e.getMessage());
		}
		// Reading the array after the wrap gives the loop below one shape to walk.
		JSONArray jsonApplicationArray = jsonApplications.getJSONArray(Constants.APPLICATION);
		
		for (int i = 0; i < jsonApplicationArray.size(); i += 1) {
			JSONObject jsonApplicationItem = jsonApplicationArray.getJSONObject(i);
			if (jsonApplicationItem.containsKey("instance") == false) {
				continue;
			}

			try {
				// Same single-object-to-array step for each entry's "instance"; entries without
				// "instance" are skipped.
				if (jsonApplicationItem.get("instance") instanceof JSONObject) {
					JSONObject jsonInstance = jsonApplicationItem.getJSONObject("instance");
					if (jsonInstance.isArray() == false ) {
						JSONArray jsonArray = new JSONArray();
						jsonArray.add(jsonInstance);
						jsonApplicationItem.put("instance", jsonArray);
					}
				}

			} catch (JSONException e) {
				logger.info("JSONException processing eappsinfo.applicaiton.instance: " + e.getMessage());
			}
			
		}

		return jsonResponse;
	}

	public static JSONObject getEappList(JSONObject jsonResponse, String eapp) {
		return getEappList(jsonResponse, eapp, localLogger);
	}
	
	/**
	 * Rebuilds the application list from the matching entries only.
	 */
	public static JSONObject getEappList(JSONObject jsonResponse, String eapp, Logger logger) {
		if (jsonResponse.containsKey("applications") == false) {
			logger.info("getEappList ==> applications key not found");
			return jsonResponse;
		}

		JSONObject jsonApplications = jsonResponse.getJSONObject("applications");
		if (jsonApplications.containsKey(Constants.APPLICATION) == false) {
			logger.info("getEappList ==> application key not found");
			return jsonResponse;
		}

		try {
			JSONArray newJsonApplicationArray = new JSONArray();
			JSONArray jsonApplicationArray = jsonApplications.getJSONArray(Constants.APPLICATION);	
			for (int i = 0; i < jsonApplicationArray.size(); i++) {
				JSONObject jsonApplicationItem = jsonApplicationArray.getJSONObject(i);
				if (jsonApplicationItem.containsKey("name")) {
					/*
					 * Map the filter value to the eapp name
					 * as it is registered in Eureka. 
					 */
					String eappName = jsonApplicationItem.get("name").toString();
					String eappNewName = null;
					
					// Filter values are mapped to names as registered: "vadpproxy" becomes
					// "VMDKBACKUP.VADPPROXY", and any other value is compared as given.
					switch (eapp) {
						case "vadpproxy":
							eappNewName = "VMDKBACKUP.VADPPROXY";
							break;
							
						default:
							eappNewName = eapp;
							break;
					}
					
		            // Exact, case-sensitive comparison; entries without a "name" key are never
		            // kept.
		            if (eappName.contentEquals(eappNewName)) {
		            	logger.info("getEappList ==> Found matching eapp: FilterValue(" + eapp + ") NewName(" + eappNewName + ")");  
		        		newJsonApplicationArray.add(jsonApplicationItem);
		        	}
				}
			}
	        // The filtered array replaces the old one even when empty, so a filter that matches
	        // nothing yields "application": []; if an exception interrupts the loop, the original
	        // array stays.
	        jsonApplications.discard(Constants.APPLICATION);
	        jsonApplications.put(Constants.APPLICATION, newJsonApplicationArray);
	        
		} catch (JSONException e) {
			logger.info("getEappList ==> JSONException processing eappsinfo.application: " + e.getMessage());
		}
		
		return jsonResponse;
	} 
}
