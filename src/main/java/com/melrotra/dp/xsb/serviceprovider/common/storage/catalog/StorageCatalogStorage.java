/*
 * Adds no fields to DTOProviderBase; IbmSvcStorage fills its name and site id.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class StorageCatalogStorage extends DTOProviderBase {
}
