/*
 * Fetches one JSON document for a client session and maps the id of each entry in its "emcvnxs"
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
 * REST client returning EMC VNX ids mapped to their site ids.
 * 
 */
public class VsphereEmcVnxRestClient extends RestClient {

  @Autowired
  @Qualifier("messageResource")
  private EnumMessageSource logMessages;

  public VsphereEmcVnxRestClient() { }

  public Map<String, String> getEmcVnxs(String clientSessionId) {
    JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);

    Map<String, String> emcVnxs = new HashMap<String, String>();

    // path() returns a missing node rather than null when "emcvnxs" is absent, so the loop runs
    // zero times and an empty map is returned.
    for (JsonNode siteNode : siteNodes.path("emcvnxs")) {
      String id = siteNode.get("id").asText();
      String siteId = siteNode.get("siteId").asText();
      // If an id appears twice, the later entry's siteId replaces the earlier one.
      emcVnxs.put(id, siteId);
    }
    return emcVnxs;
  }
}
