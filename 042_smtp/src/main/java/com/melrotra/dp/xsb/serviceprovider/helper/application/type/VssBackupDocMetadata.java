package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The VSS backup document metadata of an application backup as the recovery catalog records it.
 */
public class VssBackupDocMetadata extends DTOProviderBase {
}
