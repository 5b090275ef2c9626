package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

/**
 * @ApiModel Snapshot resource detail
 */
public class SnapshotDetailResource extends SnapshotResource {
}
