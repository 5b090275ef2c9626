package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a type of the VNX unified storage provider library, which does not ship with this back end.
 */
public class EMCVNXHostCreateParam {
}
