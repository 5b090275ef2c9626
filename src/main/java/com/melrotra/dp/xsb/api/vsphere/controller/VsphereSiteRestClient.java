/*
 * Fetches the remote site list and turns each element of its "sites" array into a VersionCopySite
 * that carries only an id and a name.
 */
package com.melrotra.dp.xsb.api.vsphere.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

import java.util.ArrayList;
import java.util.List;

public class VsphereSiteRestClient extends RestClient{

    public List<VersionCopySite> getSites(String clientSessionId) {
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        List<VersionCopySite> sites = new ArrayList<>();
        // Jackson's path returns a missing node when "sites" is absent, and iterating it yields
        // nothing, so the result is then an empty list.
        for (JsonNode siteNode : siteNodes.path("sites")) {
            VersionCopySite site = new VersionCopySite();
            String id = siteNode.get("id").asText();
            String name = siteNode.get("name").asText();
            site.setId(id);
            site.setName(name);
            sites.add(site);
        }
        return sites;
    }


}
