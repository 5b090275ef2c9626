package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A storage consistency group as the catalog records it.
 */
public class StorageCatalogConsistencyGroup extends DTOProviderBase {
}
