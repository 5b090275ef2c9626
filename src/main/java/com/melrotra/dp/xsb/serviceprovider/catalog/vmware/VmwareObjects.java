/*
 * Contract for a VMware object type that yields cataloging statistics and a name.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import java.util.List;

public interface VmwareObjects {
    List<CatalogingStats> catalogProviderObject();
    String getProviderObjectName();
}
