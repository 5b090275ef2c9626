/*
 * Fetches one JSON document for a client session and maps the id of each entry in its "netapps"
 * array to that entry's siteId.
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
 * REST client returning NetApp ids mapped to their site ids.
 * 
 */
public class VsphereNetappRestClient extends RestClient {

  @Autowired
  @Qualifier("messageResource")
  private EnumMessageSource logMessages;

  public VsphereNetappRestClient() { }

  public Map<String, String> getNetapps(String clientSessionId) {
    JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);

    Map<String, String> netapps = new HashMap<String, String>();

    // When "netapps" is absent, path() gives a missing node that iterates zero times, so an empty
    // map is returned.
    for (JsonNode siteNode : siteNodes.path("netapps")) {
      // A missing "id" or "siteId" field makes get() return null and the following asText() call
      // throws.
      String id = siteNode.get("id").asText();
      String siteId = siteNode.get("siteId").asText();
      netapps.put(id, siteId);
    }
    return netapps;
  }
}
