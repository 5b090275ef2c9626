package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a LUN: its id, pool, storage resource, sizes and WWN.
 */
public class EMCVNXLun extends DTOProviderBase {

	private String lunId;
	private ObjectReferenceWithId pool;
	private ObjectReferenceWithId storageResource;
	private Long sizeTotal;
	private Long sizeUsed;
	private String wwn;

	public String getLunId() {
		return lunId;
	}

	public ObjectReferenceWithId getPool() {
		return pool;
	}

	public ObjectReferenceWithId getStorageResource() {
		return storageResource;
	}

	public Long getSizeTotal() {
		return sizeTotal;
	}

	public Long getSizeUsed() {
		return sizeUsed;
	}

	public String getWwn() {
		return wwn;
	}
}
