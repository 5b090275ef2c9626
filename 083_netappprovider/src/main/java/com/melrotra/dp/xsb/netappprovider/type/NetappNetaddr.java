package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A network address a protocol is served on.
 */
public class NetappNetaddr {
}
