package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * LUN object.
 */
public class NetappLun extends DTOProviderBase {
}
