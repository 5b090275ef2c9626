package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * A rest client class for getting the pure storages.
 *
 */
public class VspherePureRestClient extends RestClient {
    @Autowired
    @Qualifier(value = "messageResource")
    private EnumMessageSource logMessages;

    /**
     * Returns the pure storages as a map of storage id to site id.
     */

    public Map<String, String> getPureStorages(String clientSessionId) {
        // The empty path fetches this client's base resource using the caller's session.
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        Map<String, String> pureStorages = new HashMap<>();
        // A missing "purestorages" field yields an empty map; an entry lacking "id" or "siteId"
        // throws.
        for (JsonNode siteNode : siteNodes.path("purestorages")) {
            String id = siteNode.get("id").asText();
            String siteId = siteNode.get("siteId").asText();
            // A repeated storage id keeps the last site id seen.
            pureStorages.put(id, siteId);
        }
        
        return pureStorages;
    }    
    
}
