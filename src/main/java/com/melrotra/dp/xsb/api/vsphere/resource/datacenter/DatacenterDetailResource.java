/*
 * A DatacenterResource subtype that adds no fields or methods of its own.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

public class DatacenterDetailResource extends DatacenterResource {
}
