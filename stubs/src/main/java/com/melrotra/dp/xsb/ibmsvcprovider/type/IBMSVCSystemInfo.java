package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: the system (cluster) itself.
 */
public class IBMSVCSystemInfo extends DTOProviderBase {

	private String codeLevel;

	public String getCodeLevel() {
		return codeLevel;
	}
}
