package com.melrotra.dp.xsb.log.collect.audit.strategy;

import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;

import java.io.OutputStream;

/**
 * Writes the audit log entries that match the criteria to a stream in one file format.
 * fileBaseName is the download's file name without its extension.
 */
public interface AuditCollectionStrategy {

	void collect(OutputStream out, LogQueryCriteria criteria, String fileBaseName);
}
