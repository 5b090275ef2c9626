package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * XSB representation of a VMware virtual host
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Host {

    @JsonProperty
    private Links links;
    @JsonProperty
    private String name;
    
    /**
     * vCenter URL referencing the VMware host.
     */
    public String getVSphereHref() {
        // Requires links and links.vsphere in the deserialized JSON; when either is absent it
        // stays null and this dereference throws NullPointerException.
        return this.links.vsphere.href;
    }

    /**
     * @return The name of the VMware host
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Extra JSON fields are ignored, so only vsphere.href is bound.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Links {
        @JsonProperty
        private Link vsphere;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Link {
        @JsonProperty
        private String href;
    }
    
}
