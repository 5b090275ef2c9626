package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 *  define a new vms name in the collection resource
 */
public interface VmsResourceNameMixIn {
    /**
     * Mixed into CollectionResource, this names the elements list "vms" in JSON.
     */
    @JsonProperty("vms") List<VmResource> getElements();
}
