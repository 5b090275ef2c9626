/*
 * Maps one JSON source-selection entry onto a Jackson-bound object: its identifying strings plus
 * nested links and metadata objects, with unknown properties ignored at every level. Callers read
 * flattened values through getters that reach into the nested objects. The link getters require
 * those objects to be present, while the metadata getters fall back to null.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * vSphere service provider
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SourceSelection {
    @JsonProperty
    private String name;
    @JsonProperty
    private String resourceType;
    @JsonProperty
    private Links links;
    @JsonProperty
    private Metadata metadata;
    @JsonProperty
    private String type;
    @JsonProperty
    private String id;
    @JsonProperty
    private String morVal;
    @JsonProperty
    private String rbacPath;

    public SourceSelection() {
    }
    
    public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
    

    public String getName() {
        return name;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Requires both the links object and its datastores entry to be present in the JSON; otherwise
     * this throws NullPointerException.
     */
    public String getDatastoresHRef() {
        return links.datastores.href;
    }

    /**
     * Requires both the links object and its vms entry to be present in the JSON; otherwise this
     * throws NullPointerException.
     */
    public String getVMsHRef() {
        return links.vms.href;
    }

    /**
     * Returns null when the JSON had no metadata object, rather than failing.
     */
    public String getMetadataPath(){
        if (metadata != null){
            return metadata.getPath();
        }else{
            return null;
        }
    }
    
    public String getParentFolderId() {
    		if (metadata != null) {
    			return metadata.getParentFolderId();
    		} else {
    			return null;
    		}
    }

    public String getType(){
        return type;
    }
    public String getId(){
        return id;
    }
    public String getMorVal(){
    	return morVal;
    }
    
    public void setMorVal(String morVal) {
    	this.morVal=morVal;
    }
    
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Links {
        @JsonProperty
        protected Link datastores;

        @JsonProperty
        protected Link vms;
    }

    /**
     * Only href is read through the outer class; rel is mapped but not exposed.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Link {
        @JsonProperty
        protected String rel;

        @JsonProperty
        protected String href;
    }

    
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Metadata {
        @JsonProperty
        private String path;
        @JsonProperty
        private String parentFolderId;

        public String getPath(){
            return path;
        }

		public String getParentFolderId() {
			return parentFolderId;
		}
    }
    
}
