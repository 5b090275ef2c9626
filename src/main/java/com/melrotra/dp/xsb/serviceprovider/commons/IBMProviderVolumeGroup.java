/*
 * Jackson-bound bean for a JSON record holding id, name, ibmSvcId and a links object, with no
 * capacity field. getIBMHref takes the href from the nested links.ibmsvc entry.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra JSON keys are ignored rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class IBMProviderVolumeGroup {
	   @JsonIgnoreProperties(ignoreUnknown=true)
	   public static class Links {
	      @JsonProperty private Link ibmsvc;
	   }
	   @JsonIgnoreProperties(ignoreUnknown=true)
	      public static class Link {
	      @JsonProperty private String rel;
	      @JsonProperty private String href;
	   }
	   @JsonProperty
	   private Links links;
	   @JsonProperty
	   private String id;
	   @JsonProperty
	   private String name;
	   @JsonProperty
	   private String ibmSvcId;
	
	   /**
	    * This is a chained read. If links or ibmsvc is null, as when the JSON lacks them and
	    * setLinks was never called, it throws NullPointerException.
	    */
	   public String getIBMHref() {
	      return links.ibmsvc.href;
	   }
	   
	   public String getId() {
	      return id;
	   }
	   
	   public String getName() {
	      return name;
	   }
	   
	   public Links getLinks() { return links; }
	   
	   public void setLinks(Links link) { this.links = link; }

	   /**
	    * Reads the ibmSvcId field, which setIbmId writes.
	    */
	   public String getIbmId() { return ibmSvcId; }
	   
	   public void setIbmId(String ibmId) { this.ibmSvcId = ibmId; }
	   
	   public void setId(String id) {
	       this.id = id;
	   }
	   
	   public void setName(String name) {
	       this.name = name;
	   }
}
