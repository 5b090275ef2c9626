package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

/*
 * Purpose:
 * 	Rest calls to look up vSphere servers and their sites
 *     
 */

public class VsphereVsphereRestClient extends RestClient {

	public VsphereVsphereRestClient() {
		
	}
	
	/**
	 * Maps each vSphere id to its site id.
	 */
	public Map<String, String> getVspheres(String clientSessionId) {		
		JsonNode siteNodes = getRemote("",
				JsonNode.class, clientSessionId);
		
		// A repeated id keeps the siteId of its last entry, and map order is not the response
		// order.
		Map<String, String> vspheres = new HashMap<>();
		// If the response has no "vspheres" field, path() gives a missing node, which iterates as
		// empty, so an empty map is returned.
		for (JsonNode siteNode: siteNodes.path("vspheres")) {
			String id = siteNode.get("id").asText();
			String siteId = siteNode.get("siteId").asText();
			vspheres.put(id, siteId);
		}
		return vspheres;
	}

	/**
	 * Returns the site id of the given vSphere, or null if it is not found.
	 */
	public String getVsphereSiteIdById(String clientSessionId, String vsphereId) {	
		JsonNode siteNodes = getRemote("",
				JsonNode.class, clientSessionId);
		
		String siteId = null;
		// Ids are compared ignoring case, and the first match ends the scan.
		for (JsonNode siteNode: siteNodes.path("vspheres")) {
			String id = siteNode.get("id").asText();
			if (id.equalsIgnoreCase(vsphereId)) {
				siteId = siteNode.get("siteId").asText();
				break;
			}
		}
		return siteId;
	}
	
}
