package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

/**
 * One snapshot of a VM.
 */
public class SnapshotDetailResource extends SnapshotResource {
}
