/*
 * Fetches the list of sites from a remote REST service and maps each entry to a VersionCopySite
 * holding only its id and name.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopySite;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class NetappSiteRestClient extends RestClient
{
    @Autowired
    private EnumMessageSource logMessages;

    public List<VersionCopySite> getSites(String clientSessionId)
    {
	// An empty path targets the client's base address with the caller's session id, and the reply
	// is read as a generic JSON tree.
	JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);
	List<VersionCopySite> sites = new ArrayList<VersionCopySite>();
	// path returns a missing node rather than null when "sites" is absent, so that case yields an
	// empty list; asText gives numeric ids in text form, so 3 becomes "3".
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
