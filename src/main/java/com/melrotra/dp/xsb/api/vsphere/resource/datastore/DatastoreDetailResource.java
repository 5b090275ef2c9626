package com.melrotra.dp.xsb.api.vsphere.resource.datastore;


/**
 * One datastore with the hosts that mount it.
 */
public class DatastoreDetailResource extends DatastoreResource {
}
