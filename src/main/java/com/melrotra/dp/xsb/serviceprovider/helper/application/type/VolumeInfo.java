package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An application volume as the catalog records it.
 */
public class VolumeInfo extends DTOProviderBase {
}
