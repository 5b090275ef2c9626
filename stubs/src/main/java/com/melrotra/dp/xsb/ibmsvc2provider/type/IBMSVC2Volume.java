package com.melrotra.dp.xsb.ibmsvc2provider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the second SAN Volume Controller storage provider library, which
 * does not ship with this back end: a volume.
 */
public class IBMSVC2Volume extends DTOProviderBase {

	private String ibmSvc2VolumeId;

	public String getIbmSvc2VolumeId() {
		return ibmSvc2VolumeId;
	}
}
