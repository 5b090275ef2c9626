package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for the session type of the VNX unified storage provider library, which does not ship
 * with this back end: an open session to one system (EMCVNXProvider opens none here).
 */
public class EMCVNXClient {
}
