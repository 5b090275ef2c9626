package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A disk attached to a Hyper-V virtual machine.
 */
public class HypervVmDisk {
}
