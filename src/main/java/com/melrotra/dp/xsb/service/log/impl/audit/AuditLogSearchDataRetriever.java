/*
 * Serves blocks of translated audit log entries by writing the requested window into the held
 * criteria and querying the translated DAO. Each call overwrites the paging fields of the single
 * criteria object this instance holds. AuditLogSearcherImpl builds a fresh retriever over a
 * stripped copy of the caller's criteria each time its supplier is called.
 */
package com.melrotra.dp.xsb.service.log.impl.audit;

import com.melrotra.dp.xsb.commons.search.SearchDataRetriever;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.audit.TranslatedAuditLogEntry;

import java.util.stream.Stream;

/**
 * Implementation of SearchDataRetriever interface that obtains audit log entries from the database.
 */
public class AuditLogSearchDataRetriever implements SearchDataRetriever<TranslatedAuditLogEntry> {

    private final TranslatedLogDao dao;
    private final LogQueryCriteria criteria;

    public AuditLogSearchDataRetriever(TranslatedLogDao dao, LogQueryCriteria criteria) {
        this.dao = dao;
        this.criteria = criteria;
    }

    @Override
    public Stream<TranslatedAuditLogEntry> getData(int startIndex, int size, String locale) {
        // The count is set before the start index, and both overwrite whatever an earlier call
        // left, so each query reflects only the latest window.
        criteria.setRequestCount(size);
        criteria.setStartIndex(startIndex);
        return dao.query(criteria, locale);
    }
}
