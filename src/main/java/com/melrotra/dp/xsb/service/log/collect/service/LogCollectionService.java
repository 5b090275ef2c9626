package com.melrotra.dp.xsb.service.log.collect.service;

import com.melrotra.dp.xsb.service.log.collect.service.domain.LogCollection;

import java.util.List;

/**
 * The log collections of this machine.
 */
public interface LogCollectionService {

	/**
	 * Removes the records of the log collections that completed longer ago than the job log
	 * retention, and returns them.
	 */
	List<LogCollection> expire();
}
