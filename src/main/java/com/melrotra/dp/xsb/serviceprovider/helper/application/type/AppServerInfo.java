package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An application server as the catalog records it.
 */
public class AppServerInfo extends DTOProviderBase {
}
