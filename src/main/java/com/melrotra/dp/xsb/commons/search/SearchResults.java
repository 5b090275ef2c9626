package com.melrotra.dp.xsb.commons.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds the entries of one page and counts every match seen. Batches must arrive in retrieval
 * order, because a batch's position is taken from the running count.
 */
public class SearchResults<T>
{
    private final SearchContext context;
    private int numberOfMatchingElements;
    private List<T> pageEntries = new ArrayList<>();

    public SearchResults( SearchContext context )
    {
        this.context = context;
    }

    /**
     * Submits a new batch of matching elements to be considered for inclusion within the final data set
     * of matching elements this will add <strong>only</strong> the ones that pertain to the desired page.
     *
     * @param matchingStream A stream of the new matching elements.
     */
    public void submitMatchingElements( Stream<T> matchingStream )
    {
        // Collecting first gives the batch size needed to pick a branch; a lazy filter on the
        // stream runs here.
        List<T> found = matchingStream.collect( Collectors.toList() );

        if( isFullyBeforeDesiredPage( found ) )
            numberOfMatchingElements += found.size();
        else if( isFullyContainedOnDesiredPage( found ) )
        {
            pageEntries.addAll( found );
            numberOfMatchingElements += found.size();
        }
        else
        {
            // The batch straddles a page edge: each element is checked before the count grows, so
            // it lands at its exact position. With start 50 and 48 counted, a batch of 5 adds its
            // 3rd to 5th elements.
            found.forEach( f -> {
                if( shouldAddNextFoundAsEntry() )
                    pageEntries.add( f );

                numberOfMatchingElements++;
            });
        }
        found.clear();
    }

    /**
     * Also true once the count is past the stop index; such batches only add to the count. With
     * start 50 and 40 counted, a batch of 5 is skipped.
     */
    private boolean isFullyBeforeDesiredPage( final List<T> found )
    {
        return  getNumberOfMatches() + found.size() < context.getStartCollectingAtIndex()  || // all these elements came before the page
                getNumberOfMatches() > context.getStopCollectingAtIndex();                      // all these elements came after the page
    }

    private boolean isFullyContainedOnDesiredPage( final List<T> found )
    {
        return  getNumberOfMatches() >= context.getStartCollectingAtIndex() &&           // the first element occurs on the start of the page
                getNumberOfMatches() + found.size() <= context.getStopCollectingAtIndex();   // and all the elements will be entirely within this page.
    }

    // If the current number of matches is still within the desired range, then we know whatever element we find next
    // can for sure be added.  No need to worry about left over elements because we can just use 'submitMatchingElements'
    // later.
    private boolean shouldAddNextFoundAsEntry()
    {
        return  getNumberOfMatches() >= context.getStartCollectingAtIndex() &&
                getNumberOfMatches() < context.getStopCollectingAtIndex();
    }

    /**
     * Takes a collection of matching elements and adds all of them directly to the set of page entries,
     * bypassing both added tracking as well as verification that the elements below the desired segment.
     *
     * @param entries A set of entries that are known to belong to the desired page.
     */
    public void appendAllMatchingElements(Collection<T> entries)
    {
        // Leaves the count unchanged; without setNumberOfMatchingElements, getPagesFound reports
        // from the old count.
        pageEntries.addAll(entries);
    }

    /**
     * Sets the total number of matching elements ahead of time.  Only needs to be used in conjunction with
     * 'appendAllMatchingElements' because 'submitMatchingElements' already automatically sets the value.
     */
    public void setNumberOfMatchingElements( int value )
    {
        this.numberOfMatchingElements = value;
    }

    private static long roundUp( long num, long divisor )
    {
        // Ceiling division: 101 matches at page size 25 give 5 pages. A divisor of zero throws
        // ArithmeticException.
        return (num + divisor - 1) / divisor;
    }

    public int getNumberOfMatches()
    {
        return numberOfMatchingElements;
    }

    public long getPagesFound()
    {
        return roundUp( getNumberOfMatches(), getPageSize() );
    }

    public int getPageIndex()
    {
        return context.getPageIndex();
    }

    public int getPageSize()
    {
        return context.getPageSize();
    }

    public List<T> getPageEntries()
    {
        // Returns the live list, so changes made by callers alter these results.
        return pageEntries;
    }

    public int getPageEntryCount()
    {
        return pageEntries.size();
    }

    public Stream<T> stream()
    {
        return pageEntries.stream();
    }
}
