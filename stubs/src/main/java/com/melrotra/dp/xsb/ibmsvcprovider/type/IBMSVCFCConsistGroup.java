package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a FlashCopy consistency group and its mappings.
 */
public class IBMSVCFCConsistGroup extends DTOProviderBase {

	private String ibmSvcFCConsistGroupId;
	private String status;
	private IBMSVCFlashCopy[] flashCopies;

	public String getIbmSvcFCConsistGroupId() {
		return ibmSvcFCConsistGroupId;
	}

	public String getStatus() {
		return status;
	}

	public IBMSVCFlashCopy[] getFlashCopies() {
		return flashCopies;
	}
}
