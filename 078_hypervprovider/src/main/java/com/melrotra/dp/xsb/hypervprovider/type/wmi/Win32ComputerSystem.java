package com.melrotra.dp.xsb.hypervprovider.type.wmi;

/**
 * Plain holder for the Win32_ComputerSystem properties read from a host.
 */
public class Win32ComputerSystem {
}
