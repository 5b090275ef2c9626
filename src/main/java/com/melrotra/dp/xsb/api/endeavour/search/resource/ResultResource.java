/*
 * Plain bean for one page of search output: index size, hit count, search time, page number and
 * the result documents, each with its own getter and setter and no checks linking the fields.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * Search results returned to user.
 *
 */
public class ResultResource extends BaseResourceSupport {

    /**
     * Setters store any value as given, including zero or negatives, so callers must supply
     * consistent numbers.
     */
    private long indexSize;
    private long hits;
    private long searchTime;
    private int page;

    /**
     * This field has no initializer, so getResults returns null until setResults is called.
     */
    private List<DocumentResource> results;

    public long getIndexSize() {
        return indexSize;
    }

    public void setIndexSize(long indexSize) {
        this.indexSize = indexSize;
    }

    public long getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = hits;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<DocumentResource> getResults() {
        return results;
    }

    public void setResults(List<DocumentResource> results) {
        this.results = results;
    }

}
