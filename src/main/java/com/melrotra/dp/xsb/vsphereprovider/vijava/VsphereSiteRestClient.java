/*
 * Turns the JSON reply of the inherited getRemote call, made with an empty path and the caller's
 * session id, into a HashMap keyed by each entry's "id" text.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Retrieves the sites via the REST API, mapped from site id to site name.
 */
public class VsphereSiteRestClient extends RestClient {

    /**
     * Iterates the "sites" array. If that field is absent, path gives a missing node and the map
     * stays empty. A repeated id keeps the name from its last entry.
     */
    public Map<String, String> getSites(String clientSessionId) {
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        Map<String, String> sites = new HashMap<String, String>();
        for (JsonNode siteNode : siteNodes.path("sites")) {
            String id = siteNode.get("id").asText();
            String siteName = siteNode.get("name").asText();
            sites.put(id, siteName);
        }
        return sites;
    }

}
