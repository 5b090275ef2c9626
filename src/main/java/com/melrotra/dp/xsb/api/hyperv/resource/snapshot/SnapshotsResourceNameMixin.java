/*
 * Jackson mixin that serializes the collection's element list under the name "snapshots".
 */
package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface SnapshotsResourceNameMixin {
    @JsonProperty("snapshots")
    List<SnapshotResource> getElements();
}
