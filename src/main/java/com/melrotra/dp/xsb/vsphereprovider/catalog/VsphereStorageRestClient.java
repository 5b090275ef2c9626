/*
 * Fetches storage records for a client session and groups them by their type field, giving a map
 * from each type to its own map of storage id to site id. A new map is built on every call.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * A rest client class for getting the storages.
 *
 */
public class VsphereStorageRestClient extends RestClient {
    @Autowired
    @Qualifier(value = "messageResource")
    private EnumMessageSource logMessages;

    /**
     * Returns the storages grouped by type, each as a map of storage id to site id.
     */

    public Map<String, Map<String, String>> getCommonStorages(String clientSessionId) {
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        Map<String, Map<String, String>> storages = new HashMap<>();
        // path yields an empty node when the storages field is absent, so the loop is skipped and
        // an empty map is returned.
        for (JsonNode siteNode : siteNodes.path("storages")) {
            String type = siteNode.get("type").asText();
            Map<String, String> subStorages = storages.get(type);
            // The first record of a type creates its inner map, so two records of one type share
            // one map.
            if (subStorages == null) {
            	subStorages = new HashMap<>();
            	storages.put(type, subStorages);
            }
            String id = siteNode.get("id").asText();
            String siteId = siteNode.get("siteId").asText();
            // A repeated id within one type keeps only the later site id.
            subStorages.put(id, siteId);
        }
        
        return storages;
    }    
    
}
