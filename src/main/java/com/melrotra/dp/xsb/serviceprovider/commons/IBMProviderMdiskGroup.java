/*
 * Jackson maps one JSON record onto this bean through its annotated private fields: id, name,
 * capacity, ibmSvcId, ibmSvcMDiskGroupId and a links object. getIBMHref reads the href from
 * links.ibmsvc, and the remaining accessors pass fields through.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class IBMProviderMdiskGroup {
	   /**
	    * Only the ibmsvc entry of the JSON links object is bound; other link keys are dropped.
	    */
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
	   private Long capacity;
	   @JsonProperty
	   private String ibmSvcId;
       /**
        * Bound to the JSON key ibmSvcMDiskGroupId and kept apart from id.
        */
       @JsonProperty
       private String ibmSvcMDiskGroupId;
	
	   /**
	    * Both links and links.ibmsvc must be non-null, or this throws NullPointerException.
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
	   
	   public Long getCapacity() { return capacity; }
	   
	   /**
	    * Sets capacity, the value that getCapacity returns.
	    */
	   public void setTotalCapacity(Long totalCapacity) { this.capacity = totalCapacity; }
	   
	   /**
	    * This getter and setIbmId read and write the ibmSvcId field despite their shorter names.
	    */
	   public String getIbmId() { return ibmSvcId; }
	   
	   public void setIbmId(String ibmId) { this.ibmSvcId = ibmId; }
	   
	   public void setId(String id) {
	       this.id = id;
	   }
	   
	   public void setName(String name) {
	       this.name = name;
	   }
       /**
        * @return the ibmSvcMDiskGroupId
        */
       public String getIbmSvcMDiskGroupId() {
           return ibmSvcMDiskGroupId;
       }
       /**
        * @param ibmSvcMDiskGroupId the ibmSvcMDiskGroupId to set
        */
       public void setIbmSvcMDiskGroupId(String ibmSvcMDiskGroupId) {
           this.ibmSvcMDiskGroupId = ibmSvcMDiskGroupId;
       }
}
