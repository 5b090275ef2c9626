package com.melrotra.dp.xsb.api.vsphere.resource.datastore;


/**
 * One virtual disk file with the VMs that use it.
 */
public class VmdkDetailResource extends VmdkResource {
}
