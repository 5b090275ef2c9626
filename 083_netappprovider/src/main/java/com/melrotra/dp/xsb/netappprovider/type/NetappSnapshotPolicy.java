package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A snapshot policy of a NetApp policy.
 */
public class NetappSnapshotPolicy {
}
