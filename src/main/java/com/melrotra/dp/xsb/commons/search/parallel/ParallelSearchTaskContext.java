/*
 * Per-task settings for ParallelSearchTask: the SearchResults shared by all tasks of one search,
 * the locale passed to the retriever, and the block size and index, whose product is the task's
 * first entry.
 */
package com.melrotra.dp.xsb.commons.search.parallel;

import com.melrotra.dp.xsb.commons.search.SearchResults;

public class ParallelSearchTaskContext<T>
{
    private final SearchResults<T> results;
    private final String locale;
    private final int blockSize;
    private final int blockIndex;

    public ParallelSearchTaskContext( SearchResults<T> results, String locale, int blockSize, int blockIndex )
    {
        this.results = results;
        this.locale = locale;
        this.blockSize = blockSize;
        this.blockIndex = blockIndex;
    }

    public SearchResults<T> getResults()
    {
        return results;
    }

    public String getLocale()
    {
        return locale;
    }

    public int getBlockSize()
    {
        return blockSize;
    }

    public int getBlockIndex()
    {
        return blockIndex;
    }
}
