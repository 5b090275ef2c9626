package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogObject;

/**
 * A replication partner of a storage server (a cloud or archive bucket, another storage server) as the recovery
 * catalog records it for a job's session (job and session from the catalog object).
 */
public class StorageCatalogPartner extends StorageCatalogObject {

	private String partnerId;
	private String partnerType;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}
}
