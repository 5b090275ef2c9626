/*
 * Fetches one JSON document for a client session and maps the id of each entry in its "ibmsvcs"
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
 * REST client returning IBM SVC ids mapped to their site ids.
 * 
 */
public class VsphereIbmsvcRestClient extends RestClient {

  @Autowired
  @Qualifier("messageResource")
  private EnumMessageSource logMessages;

  public VsphereIbmsvcRestClient() { }

  public Map<String, String> getIbmsvcs(String clientSessionId) {
    JsonNode siteNodes = getRemote("", JsonNode.class, clientSessionId);

    Map<String, String> ibmsvcs = new HashMap<String, String>();

    // path() returns a missing node when "ibmsvcs" is absent, and iterating it yields nothing, so
    // the result is then an empty map.
    for (JsonNode siteNode : siteNodes.path("ibmsvcs")) {
      String id = siteNode.get("id").asText();
      String siteId = siteNode.get("siteId").asText();
      // A repeated id overwrites the earlier pair, so the map holds the last siteId seen.
      ibmsvcs.put(id, siteId);
    }
    return ibmsvcs;
  }
}
