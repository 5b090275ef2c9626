package com.melrotra.dp.xsb.api.vsphere.resource.network;


/**
 * One network.
 */
public class NetworkDetailResource extends NetworkResource {
}
