package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The state of an application's log backup as the recovery catalog records it.
 */
public class LogBackupStatus extends DTOProviderBase {
}
