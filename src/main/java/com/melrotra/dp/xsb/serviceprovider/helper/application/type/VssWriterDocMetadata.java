package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The VSS writer document metadata that a Windows application backup records in the catalog for its session.
 */
public class VssWriterDocMetadata extends DTOProviderBase {
}
