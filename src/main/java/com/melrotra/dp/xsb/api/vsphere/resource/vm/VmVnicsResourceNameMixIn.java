package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mix-in that renames the elements of a CollectionResource to "vnics".
 */
public interface VmVnicsResourceNameMixIn {

    /**
     * The rename applies only in a mapper that registers this mix-in, where elements are written
     * as "vnics".
     */
    @JsonProperty("vnics")
    List<VmVdiskResource> getElements();
}
