package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A version of an object in the catalog: the object as the inventory job found it at one time.
 */
public class VersionResource extends BaseResourceSupport {
}
