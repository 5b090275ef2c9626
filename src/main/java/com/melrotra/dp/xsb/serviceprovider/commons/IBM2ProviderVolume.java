/*
 * Jackson-bound bean for one JSON record with id, name, capacity, an owning ibmSvc2Id and a links
 * object. The annotated private fields set the JSON keys, and getIBM2Href reads the nested
 * links.ibmsvc2.href value.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class IBM2ProviderVolume {
	   /**
	    * Links and Link mirror the nested JSON links.ibmsvc2 object with its rel and href. Their
	    * fields are private and have no accessors, so Jackson fills them and getIBM2Href is what
	    * reads href.
	    */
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
	   private Long capacity;
	   @JsonProperty
	   private String ibmSvc2Id;
	
	   /**
	    * Throws NullPointerException unless both links and its ibmsvc2 entry have been set.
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
	   
	   public Long getCapacity() { return capacity; }
	   
	   /**
	    * Writes the capacity field that getCapacity returns, despite the different name.
	    */
	   public void setTotalCapacity(Long totalCapacity) { this.capacity = totalCapacity; }
	   
	   public String getIbmSvc2Id() { return ibmSvc2Id; }
	   
	   public void setIbmSvc2Id(String ibmId) { this.ibmSvc2Id = ibmId; }
	   
	   public void setId(String id) {
	       this.id = id;
	   }
	   
	   public void setName(String name) {
	       this.name = name;
	   }

}
