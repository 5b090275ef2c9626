/*
 * Jackson mix-in that renames the getElements list to the JSON property "vapps".
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VappsResourceNameMixIn {

    @JsonProperty(value = "vapps")
    List<VappResource> getElements();

}
