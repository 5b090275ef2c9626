/*
 * Expires log collections by having the DAO delete the records older than the retention period and
 * wrapping each deleted record it returns in a LogCollection.
 */
package com.melrotra.dp.xsb.service.log.collect.service.impl;

import com.melrotra.dp.xsb.persistence.dao.LogCollectionDAO;
import com.melrotra.dp.xsb.service.log.collect.service.LogCollectionService;
import com.melrotra.dp.xsb.service.log.collect.service.domain.LogCollection;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Log collections are kept as long as job logs (job.log.retention.days); collections that have not
 * completed are never expired.
 */
@Service
public class LogCollectionServiceImpl implements LogCollectionService {

	@Autowired
	private LogCollectionDAO logCollectionDAO;

	/**
	 * Defaults to 31 when the property is unset, which gives Duration.ofDays(31), that is 31 times
	 * 24 hours.
	 */
	@Value("${job.log.retention.days:31}")
	private int retentionDays;

	@Override
	public List<LogCollection> expire() {
		return logCollectionDAO.deleteOlderThan(Duration.ofDays(retentionDays)).stream().map(LogCollection::new)
				.collect(Collectors.toList());
	}
}
