package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

/**
 * Descriptor of a stored blob (e.g. a certificate); the contents are kept in GridFS.
 */
public class BlobDTO extends DTOBase {

	private Date lastUpdated;

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
