/*
 * Jackson-bound description of a volume with its name, vserver name and a nested links block;
 * unknown JSON fields are ignored at every level.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *
 * Entity representing a netapp volume
 *
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappVolumeInfo {

    /**
     * Volume name (unique). 
     */
    @JsonProperty
    private String name;

    /**
     * Name of the vserver the volume is contained 
     */
    @JsonProperty 
    private String vserverName;

    /**
     * netapp URI
     */
    @JsonProperty 
    private Links links;

    /**
     * Maps JSON such as {"links":{"netapp":{"rel":...,"href":...}}}; only href is read, through
     * getNetappURI().
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Links { 
    	
        @JsonProperty 
        Link netapp;
        
        @JsonIgnoreProperties(ignoreUnknown = true)
        static class Link {
            @JsonProperty 
            String rel;
            
            @JsonProperty 
            String href;
        }
    }
    
    public String getName() {
        return name;
    }

    /**
     * Returns null instead of throwing when either links or links.netapp is absent.
     */
    public String getNetappURI() {
        return links != null && links.netapp != null ? links.netapp.href : null;
    }

	public String getVserverName() {
		return vserverName;
	}

	public void setVserverName(String vserverName) {
		this.vserverName = vserverName;
	}
}
