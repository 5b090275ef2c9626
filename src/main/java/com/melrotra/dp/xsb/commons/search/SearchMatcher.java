/*
 * Predicate deciding whether one element counts as a match.
 */
package com.melrotra.dp.xsb.commons.search;

public interface SearchMatcher<T>
{
    public boolean matches( T elem );
}
