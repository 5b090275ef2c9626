/*
 * Runs audit log searches over a translated view of LogDAO. When the criteria carry no description
 * filter, the database paging is used directly and the total comes from the returned entries. When
 * they do, the description filters are stripped from a copy of the criteria, and ParallelSearcher
 * reads unfiltered blocks through per-call retrievers. It tests each block with a case-insensitive
 * full-match description matcher. Both paths build a SearchContext from the criteria's page window
 * and the DAO's overall entry count.
 */
package com.melrotra.dp.xsb.service.log.impl.audit;

import com.melrotra.dp.xsb.commons.search.SearchContext;
import com.melrotra.dp.xsb.commons.search.SearchFailedException;
import com.melrotra.dp.xsb.commons.search.SearchMatcher;
import com.melrotra.dp.xsb.commons.search.SearchResults;
import com.melrotra.dp.xsb.commons.search.Searcher;
import com.melrotra.dp.xsb.commons.search.parallel.ParallelSearcher;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.service.log.audit.AuditLogSearcher;
import com.melrotra.dp.xsb.service.log.audit.TranslatedAuditLogEntry;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of AuditLogSearcher that allows for searching and partial filtering of the results
 * to be made in parallel.
 */
@Component
public class AuditLogSearcherImpl implements AuditLogSearcher {

    private static final Logger logger = LoggerFactory.getLogger(AuditLogSearcherImpl.class);

    /**
     * The block size caps how many entries each retriever fetches per read during a description
     * search.
     */
    static final int DEFAULT_BLOCK_SIZE = 4000;
    static final int DEFAULT_THREAD_POOL_SIZE = 10;

    private final TranslatedLogDao dao;
    private final int blockSize;
    private final int threadPoolSize;

    /**
     * The constructor rejects a null DAO or translator immediately instead of failing on the first
     * query.
     */
    public AuditLogSearcherImpl(LogDAO dao, Translator translator, int blockSize, int threadPoolSize) {
        this.dao = new TranslatedLogDao(
                Objects.requireNonNull(dao),
                Objects.requireNonNull(translator));
        this.blockSize = blockSize;
        this.threadPoolSize = threadPoolSize;
        logger.info("Created audit log searcher [block size: " + blockSize + ", thread pool size: " + threadPoolSize + "]");
    }

    @Autowired
    public AuditLogSearcherImpl(LogDAO dao, Translator translator) {
        this(dao, translator, DEFAULT_BLOCK_SIZE, DEFAULT_THREAD_POOL_SIZE);
    }

    @Override
    public SearchResults<TranslatedAuditLogEntry> search(LogQueryCriteria criteria, String locale) {
        // A non-null value here means the description has to be filtered in memory, because that
        // filter is not sent to the database.
        String descriptionRegex = getDescriptionMatcher(criteria);
        if (descriptionRegex == null) {
            return searchWithoutDescription(criteria, locale);
        } else {
            return searchByDescription(criteria, descriptionRegex, locale);
        }
    }

    private SearchResults<TranslatedAuditLogEntry> searchWithoutDescription(LogQueryCriteria criteria, String locale) {
        SearchContext context = contextFrom(criteria, locale);
        SearchResults<TranslatedAuditLogEntry> results = new SearchResults<>(context);

        List<Paged<TranslatedAuditLogEntry>> daoResults = searchDao(criteria, locale);
        if (daoResults.isEmpty()) {
            results.setNumberOfMatchingElements(0);
        } else {
            results.setNumberOfMatchingElements(
                    daoResults.get(daoResults.size() - 1).getTotal());
        }
        results.appendAllMatchingElements(
                daoResults.stream().map(Paged::getEntity).collect(Collectors.toList()));
        return results;
    }

    // NOTE: this synchronize guards against multithreaded access!
    private synchronized SearchResults<TranslatedAuditLogEntry> searchByDescription(LogQueryCriteria criteria,
                                                                                    String regex, String locale) {
        // The context is built before the searcher runs, so the page window and total reflect the
        // caller's criteria.
        SearchContext context = contextFrom(criteria, locale);

        // preparing a helper facilities responsible for searching
        SearchMatcher<TranslatedAuditLogEntry> matcher = AuditLogDescriptionSearchMatcher.fromRegex(regex);
        Searcher<TranslatedAuditLogEntry> searcher = new ParallelSearcher<>(blockSize, threadPoolSize);
        // Each supplier call gets its own copy of the criteria, because a retriever rewrites the
        // paging fields on every read.
        Supplier<AuditLogSearchDataRetriever> retrieverFactory = () -> new AuditLogSearchDataRetriever(dao, copy(criteria));

        // running actual search
        return searcher.search(context, matcher, retrieverFactory);
    }

    private SearchContext contextFrom(LogQueryCriteria criteria, String locale) {
        int pageSize = criteria.getRequestCount();
        // The start index is converted to a page number by integer division, so a start index of
        // 8000 with a page size of 20 gives page 400. A page size of zero throws
        // ArithmeticException.
        int pageIndex = criteria.getStartIndex() / pageSize;
        // The total comes from a count query that takes no criteria, so it is not narrowed by the
        // search filters.
        long total = dao.getTotalEntries();
        return new SearchContext(pageIndex, pageSize, total, locale);
    }

    /**
     * A regex pattern takes precedence over an exact phrase. The phrase is quoted so "a.b" matches
     * only the literal text, and because matching uses the full description, the phrase must equal
     * the whole description apart from case.
     */
    private static String getDescriptionMatcher(LogQueryCriteria criteria) {
        if (criteria.getMatchesPatternDesc() != null) {
            return criteria.getMatchesPatternDesc();
        } else if (criteria.getExactPhraseDesc() != null) {
            return Pattern.quote(criteria.getExactPhraseDesc());
        } else {
            return null;
        }
    }

    /**
     * The duplicate is stripped of every description filter, so the database returns unfiltered
     * rows and only the in-memory matcher applies the description condition. A failure to
     * duplicate the criteria is rethrown as SearchFailedException.
     */
    private static LogQueryCriteria copy(LogQueryCriteria original) {
        try {
            LogQueryCriteria daoCriteria = original.duplicate();
            daoCriteria.setMatchesPatternDesc(null);
            daoCriteria.setExactPhraseDesc(null);
            daoCriteria.setDescList(Collections.emptyList());
            return daoCriteria;
        } catch (CloneNotSupportedException e) {
            throw new SearchFailedException();
        }
    }

    private List<Paged<TranslatedAuditLogEntry>> searchDao(LogQueryCriteria daoCriteria, String locale) {
        return dao.pagedQuery(daoCriteria, locale);
    }

    /**
     * This accessor is package-private, so only code in this package can read the configured block
     * size.
     */
    int getBlockSize() {
        return blockSize;
    }
}
