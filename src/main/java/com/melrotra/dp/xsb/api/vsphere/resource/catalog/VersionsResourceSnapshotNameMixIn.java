/*
 * Jackson mix-in that puts the getElements() list under the JSON property name "snapshots".
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VersionsResourceSnapshotNameMixIn {
    @JsonProperty("snapshots")
    public List<VersionResource> getElements();
}
