/*
 * Jackson binds a JSON listing here: a total, a links object shaped as JobSessions.Links, and an
 * ibmsvc2s array of node entries.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobSessions;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class IBM2ProviderNodes {
	   @JsonProperty
	   private JobSessions.Links links;
	   @JsonProperty private int total;
	   /**
	    * Starts as an empty list, so getIbmSvc2s returns an empty list rather than null when the
	    * key is absent.
	    */
	   @JsonProperty private List<IBM2ProviderNode> ibmsvc2s = new ArrayList<IBM2ProviderNode>();
	
	   public List<IBM2ProviderNode> getIbmSvc2s() { return ibmsvc2s; }
}
