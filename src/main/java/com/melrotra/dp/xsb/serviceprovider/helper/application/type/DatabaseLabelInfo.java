package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A label of application databases as the catalog records it.
 */
public class DatabaseLabelInfo extends DTOProviderBase {
}
