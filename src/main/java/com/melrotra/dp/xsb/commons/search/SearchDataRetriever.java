package com.melrotra.dp.xsb.commons.search;

import java.util.stream.Stream;

/**
 * Positional source of raw entries; results are only correct if repeated calls return entries in
 * the same order.
 */
public interface SearchDataRetriever<T>
{
    /**
     *
     * Retrieves a continuous chunk of data from the specified data source starting at the given index and fetching
     * no more than the specified number of entries.
     *
     * Furthermore, it is assumed that this will retrieve data in a consistent order that will not change.
     */
    public Stream<T> getData( int startingIndex, int maxNumberOfEntriesToRetrieve, String localeString );
}
