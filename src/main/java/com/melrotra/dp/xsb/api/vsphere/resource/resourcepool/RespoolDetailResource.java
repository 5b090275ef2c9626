package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

/**
 * One resource pool.
 */
public class RespoolDetailResource extends RespoolResource {
}
