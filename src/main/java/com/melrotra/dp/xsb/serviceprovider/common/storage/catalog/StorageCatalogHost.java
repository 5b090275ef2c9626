package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

/**
 * The catalog record of a host of a storage server (an initiator group), to which LUNs are mapped.
 */
public class StorageCatalogHost extends StorageCatalogObject {
}
