/*
 * Extends HostResource without adding any fields or behaviour of its own.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

public class HostDetailResource extends HostResource {
    
}
