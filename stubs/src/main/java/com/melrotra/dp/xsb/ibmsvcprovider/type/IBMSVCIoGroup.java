package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: an I/O group (node pair).
 */
public class IBMSVCIoGroup extends DTOProviderBase {

	private String ibmSvcIoGroupId;

	public String getIbmSvcIoGroupId() {
		return ibmSvcIoGroupId;
	}
}
