package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A protocol allowed or disallowed on a vfiler.
 */
public class NetappVfilerProtocol {
}
