package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a host to define on the system.
 */
public class EMCVNXHostCreateParam {
}
