package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The recovery catalog's record of one backup of the product's own catalog, under the backup
 * policy's name; its protection info carries the backup time.
 */
public class CatalogBackupInfo extends DTOProviderBase {

	private String policyName;

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
}
