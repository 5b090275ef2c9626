package com.melrotra.dp.xsb.ibmsvc2provider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the second SAN Volume Controller storage provider library, which
 * does not ship with this back end: a volume group that stands for a consistency group.
 */
public class IBMSVC2EmulatedConsistGroup extends DTOProviderBase {

}
