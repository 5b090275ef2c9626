package com.melrotra.dp.xsb.cloud.types;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A cloud volume as the catalog records it.
 */
public class CloudVolume extends DTOProviderBase {
}
