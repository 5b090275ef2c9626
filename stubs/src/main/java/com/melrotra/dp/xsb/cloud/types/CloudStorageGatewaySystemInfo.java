package com.melrotra.dp.xsb.cloud.types;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for the cloud provider library's catalog record of a cloud storage gateway system, which does not
 * ship with this back end.
 */
public class CloudStorageGatewaySystemInfo extends DTOProviderBase {
}
