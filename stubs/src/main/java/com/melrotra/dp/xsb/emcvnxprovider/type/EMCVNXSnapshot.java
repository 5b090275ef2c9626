package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a snapshot of a storage resource.
 */
public class EMCVNXSnapshot extends DTOProviderBase {

}
