package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * The Win32_ComputerSystemProduct facts of a Hyper-V host.
 */
public class HypervComputerSystemProduct {
}
