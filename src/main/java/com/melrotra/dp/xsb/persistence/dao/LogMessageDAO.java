/*
 * Declares log message storage and querying. LogMessageQueryCriteria drives counting, execution,
 * listing and deletion. Single messages are read by name or message id, optionally within a
 * category, and written by upsert.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;

import java.util.List;

public interface LogMessageDAO extends GenericDAO<Object, LogMessageDTO> {

	long getQueryResultsCount(LogMessageQueryCriteria filter);

	List<LogMessageDTO> executeQuery(LogMessageQueryCriteria filter, long totalEntriesCount);
	
	long delete(LogMessageQueryCriteria filter);
	
	long getTotalCount();

	List<LogMessageDTO> queryLogMessages(final LogMessageQueryCriteria filter);

	List<String> listSortFields();
	
	void upsert(LogMessageDTO logMessage);

	LogMessageDTO readByName(String messageName, String messageCategory);

	LogMessageDTO readByMessageId(String messageId);

	LogMessageDTO readByMessageId(String messageId, String messageCategory);

	void setMessageCategory(String messageId, String messageCategory, String messageType);

	/**
	 * Both index helpers take an index name and one field, unlike the PreferenceDAO versions,
	 * which take only the field.
	 */
	void ensureUniqueIndex(String indexName, final String indexField);
	
	void ensureIndex(String indexName, final String indexField);
	
}
