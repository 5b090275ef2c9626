package com.melrotra.dp.xsb.service.log.collect.service.domain;

import com.melrotra.dp.xsb.persistence.dto.LogCollectionDTO;

/**
 * A collection of this machine's logs that the log collector made, as the log collection service
 * hands it out.
 */
public class LogCollection {

	private final String collectionId;

	public LogCollection(LogCollectionDTO dto) {
		this.collectionId = dto.getCollectionId();
	}

	public String getCollectionId() {
		return collectionId;
	}
}
