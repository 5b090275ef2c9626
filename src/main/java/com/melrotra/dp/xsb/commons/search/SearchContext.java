/*
 * Fixed parameters of one page request: page index, page size, total entry count and locale. The
 * constructor derives the match positions SearchResults keeps for the page, start inclusive and
 * stop exclusive.
 */
package com.melrotra.dp.xsb.commons.search;

public class SearchContext
{
    private final int pageIndex;
    private final int pageSize;
    private final long databaseEntriesCount;
    private final String locale;
    private final int startCollectingAtIndex;
    private final int stopCollectingAtIndex;

    public SearchContext( int pageIndex, int pageSize, long databaseEntriesCount, String locale )
    {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.databaseEntriesCount = databaseEntriesCount;
        this.locale = locale;
        // Example: page 2 of size 10 gives start 20 and stop 30, so matches 20 through 29 form the
        // page.
        this.startCollectingAtIndex = pageIndex * pageSize;
        this.stopCollectingAtIndex = startCollectingAtIndex + pageSize;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public int getStartCollectingAtIndex()
    {
        return startCollectingAtIndex;
    }

    public int getStopCollectingAtIndex()
    {
        return stopCollectingAtIndex;
    }

    public long getDatabaseEntriesCount()
    {
        return databaseEntriesCount;
    }

    public String getLocale()
    {
        return locale;
    }
}
