package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A Hyper-V virtual machine.
 */
public class HypervVm {
}
