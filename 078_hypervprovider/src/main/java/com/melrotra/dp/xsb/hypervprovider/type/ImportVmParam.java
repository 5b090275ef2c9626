package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * The settings of a virtual machine import.
 */
public class ImportVmParam {
}
