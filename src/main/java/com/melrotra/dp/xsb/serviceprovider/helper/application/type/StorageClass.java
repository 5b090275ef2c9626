package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An application storage class as the catalog records it.
 */
public class StorageClass extends DTOProviderBase {
}
