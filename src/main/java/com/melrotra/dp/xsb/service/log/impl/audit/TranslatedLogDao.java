/*
 * Wraps LogDAO so that the raw access log rows it returns become TranslatedAuditLogEntry objects
 * for a given locale. The query method returns a stream for the block reads of the parallel
 * search. The paged query returns a list in which each entry carries the page and total reported
 * by its row. Null rows are dropped on both paths, and the overall count is passed through from
 * the DAO.
 */
package com.melrotra.dp.xsb.service.log.impl.audit;

import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.audit.TranslatedAuditLogEntry;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Utility class for the management of the DAO that queries the database and
 * returns entries from it.
 */
public class TranslatedLogDao {

    private final LogDAO dao;
    private final Translator translator;

    public TranslatedLogDao(LogDAO dao, Translator translator) {
        this.dao = dao;
        this.translator = translator;
    }

    /**
     * The rows are fetched when this method is called, but each one is translated only as the
     * returned stream is consumed.
     */
    public Stream<TranslatedAuditLogEntry> query(LogQueryCriteria daoCriteria, String locale) {
        return dao.queryAccessLogs(daoCriteria).stream()
                .filter(Objects::nonNull)
                .map(dto -> new TranslatedAuditLogEntry(dto, translator, locale));
    }

    /**
     * The result is collected eagerly, so every row is translated before the list is returned.
     */
    public List<Paged<TranslatedAuditLogEntry>> pagedQuery(LogQueryCriteria daoCriteria, String locale) {
        return dao.queryAccessLogs(daoCriteria).stream()
                .filter(Objects::nonNull)
                .map(entry -> toTranslatedEntity(entry, locale))
                .collect(Collectors.toList());
    }

    private Paged<TranslatedAuditLogEntry> toTranslatedEntity(LogDTO dto, String locale) {
        TranslatedAuditLogEntry entry = new TranslatedAuditLogEntry(dto, translator, locale);
        // The page number is narrowed with intValue before being stored as a long, and Paged then
        // casts the total to int.
        return new Paged<>(dto.getPage().intValue(), dto.getTotal(), entry);
    }

    public long getTotalEntries() {
        return dao.getTotalAccessLogCount();
    }
}
