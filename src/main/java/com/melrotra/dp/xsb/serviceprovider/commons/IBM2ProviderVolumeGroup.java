/*
 * Jackson-bound bean for a JSON record holding id, name, ibmSvc2Id and a links object, with no
 * capacity field. getIBM2Href takes the href from the nested links.ibmsvc2 entry.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra JSON keys are ignored rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class IBM2ProviderVolumeGroup {
	   @JsonIgnoreProperties(ignoreUnknown=true)
	   public static class Links {
	      @JsonProperty private Link ibmsvc2;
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
       private String ibmSvc2Id;
	
	   /**
	    * This is a chained read. If links or ibmsvc2 is null, as when the JSON lacks them and
	    * setLinks was never called, it throws NullPointerException.
	    */
	   public String getIBM2Href() {
	      return links.ibmsvc2.href;
	   }
	   
	   public String getId() {
	      return id;
	   }
	   
	   public String getName() {
	      return name;
	   }
	   
	   public Links getLinks() { return links; }
	   
	   public void setLinks(Links link) { this.links = link; }

	   public String getIbmSvc2Id() { return ibmSvc2Id; }
	   
	   public void setIbmSvc2Id(String ibmSvc2Id) { this.ibmSvc2Id = ibmSvc2Id; }
	   
	   public void setId(String id) {
	       this.id = id;
	   }
	   
	   public void setName(String name) {
	       this.name = name;
	   }
}
