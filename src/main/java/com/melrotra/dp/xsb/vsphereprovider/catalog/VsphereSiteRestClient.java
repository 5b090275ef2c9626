/*
 * Reads the site list from the remote root path under the caller's session and turns each entry of
 * its "sites" array into a VersionCopySite with its id and name.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

import java.util.ArrayList;
import java.util.List;

public class VsphereSiteRestClient extends RestClient {

    public List<VersionCopySite> getSites(String clientSessionId) {
        JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
        List<VersionCopySite> sites = new ArrayList<VersionCopySite>();
        // When "sites" is absent, path yields a missing node and the list stays empty; each entry
        // needs "id" and "name", or asText is called on null.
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
