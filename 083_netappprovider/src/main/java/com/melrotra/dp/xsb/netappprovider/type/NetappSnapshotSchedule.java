package com.melrotra.dp.xsb.netappprovider.type;

/**
 * The snapshot schedule of a volume.
 */
public class NetappSnapshotSchedule {
}
