/*
 * Contract for a paged search that filters entries with a matcher, reading them through retrievers
 * obtained from the supplier.
 */
package com.melrotra.dp.xsb.commons.search;

import java.util.function.Supplier;

public interface Searcher<T>
{
    public SearchResults<T> search( SearchContext context, SearchMatcher<T> matcher, Supplier<? extends SearchDataRetriever<T>> retrieverFactory ) throws SearchFailedException;
}
