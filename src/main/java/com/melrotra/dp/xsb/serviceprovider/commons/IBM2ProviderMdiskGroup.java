/*
 * Jackson fills this bean from one JSON record through its annotated private fields, so the field
 * names, not the getters, set the JSON keys it expects. getIBM2Href reads the href from the nested
 * links.ibmsvc2 object, and every other accessor passes a field straight through.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra JSON keys are skipped, so unexpected fields do not fail the read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class IBM2ProviderMdiskGroup {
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
        * Bound to the JSON key ibmSvc2MDiskGroupId and stored separately from id.
        */
       @JsonProperty
       private String ibmSvc2MDiskGroupId;
	
	   /**
	    * Needs both links and its ibmsvc2 entry to be set, from JSON or through setLinks; if
	    * either is null, the chained read throws NullPointerException.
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
	 * Despite its name, this writes the capacity field that getCapacity returns.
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
       /**
        * @return the ibmSvc2MDiskGroupId
        */
       public String getIbmSvc2MDiskGroupId() {
           return ibmSvc2MDiskGroupId;
       }
       /**
        * @param ibmSvc2MDiskGroupId the ibmSvc2MDiskGroupId to set
        */
       public void setIbmSvc2MDiskGroupId(String ibmSvc2MDiskGroupId) {
           this.ibmSvc2MDiskGroupId = ibmSvc2MDiskGroupId;
       }
}
