/*
 * Reads "/aws" under the caller's session and maps each entry of the "awss" array from its id to
 * its siteId, both read as text.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

public class VsphereCloudRestClient extends RestClient {

    public Map<String, String> getClouds(String clientSessionId) {
        JsonNode siteNodes = getRemote("/aws", JsonNode.class, clientSessionId); //$NON-NLS-1$
        Map<String, String> clouds = new HashMap<String, String>();
        // When "awss" is absent, path yields a missing node, the loop runs zero times and the map
        // comes back empty.
        for (JsonNode siteNode : siteNodes.path("awss")) { //$NON-NLS-1$
            String id = siteNode.get("id").asText(); //$NON-NLS-1$
            String siteId = siteNode.get("siteId").asText(); //$NON-NLS-1$
            clouds.put(id, siteId);
        }
        return clouds;
    }
}
