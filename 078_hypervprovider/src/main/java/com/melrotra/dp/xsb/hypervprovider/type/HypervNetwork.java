package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A network adapter of a Hyper-V virtual machine.
 */
public class HypervNetwork {
}
