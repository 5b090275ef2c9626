package com.melrotra.dp.xsb.cloud.types;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A cloud snapshot as the catalog records it.
 */
public class CloudSnapshot extends DTOProviderBase {
}
