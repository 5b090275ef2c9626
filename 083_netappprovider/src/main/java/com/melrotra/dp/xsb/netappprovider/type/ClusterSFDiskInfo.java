package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A mailbox disk of a cluster node's storage failover configuration.
 */
public class ClusterSFDiskInfo {
}
