/*
 * Jackson mix-in that puts the getElements() list under the JSON property name "vnics".
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VersionsResourceVnicNameMixIn {
    @JsonProperty("vnics")
    public List<VersionResource> getElements();
}
