package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An application object as the application catalog records it.
 */
public abstract class ApplicationObjectDTO extends DTOProviderBase {
}
