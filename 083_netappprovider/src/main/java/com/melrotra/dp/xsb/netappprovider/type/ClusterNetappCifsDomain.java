package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A domain server of a cluster's CIFS configuration.
 */
public class ClusterNetappCifsDomain {
}
