/*
 * Searches one fixed-size block of the data source and adds its matches to a shared SearchResults
 * in block order. run fetches the block, attaches the matcher as a lazy filter, then under this
 * task's lock waits for the previous task before submitting. waitUntilCompleted lets the next
 * task, or the searcher, block until this one has submitted or failed. A failure is rethrown to
 * waiters, and since a waiting task records it as its own failure, an error in any block travels
 * down the chain.
 */
package com.melrotra.dp.xsb.commons.search.parallel;

import com.melrotra.dp.xsb.commons.search.SearchDataRetriever;
import com.melrotra.dp.xsb.commons.search.SearchMatcher;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParallelSearchTask<T> implements Runnable
{
    private static final Logger logger = LoggerFactory.getLogger( ParallelSearchTask.class );

    /**
     * Empty for block 0, which submits without waiting on anything.
     */
    private final Optional<ParallelSearchTask<T>> previousTask;
    private final ParallelSearchTaskContext<T> context;
    private final SearchDataRetriever<T> retriever;
    private final SearchMatcher<T> matcher;
    /**
     * Monitor private to this task, guarding submission and the wait/notify handshake with whoever
     * waits on it.
     */
    private final Object lock;
    private final AtomicBoolean haveEntriesBeenSubmitted;
    private Optional<Exception> failure;

    public ParallelSearchTask( ParallelSearchTask<T> previousTask, ParallelSearchTaskContext<T> context, SearchDataRetriever<T> retriever, SearchMatcher<T> matcher )
    {
        this.previousTask = Optional.ofNullable(previousTask);
        this.context = context;
        this.retriever = retriever;
        this.matcher = matcher;
        this.lock = new Object();
        this.haveEntriesBeenSubmitted = new AtomicBoolean(false);
        this.failure = Optional.empty();
    }

    @Override
    public void run()
    {
        final int blockSize = context.getBlockSize();
        // Example: block size 100 and block index 3 start reading at entry 300.
        final int blockStartIndex = (blockSize) * context.getBlockIndex();

        try
        {
            Stream<T> entries = retriever.getData( blockStartIndex, blockSize, context.getLocale() )
                    .filter( matcher::matches );

            submitFoundEntries( entries );
        }
        catch( Exception e )
        {
            // Waiters are woken so their loop sees the failure and rethrows it instead of waiting
            // forever.
            this.failure = Optional.of(e);

            synchronized( lock )
            {
                lock.notifyAll();
            }
        }
    }

    private void submitFoundEntries( Stream<T> found ) throws Exception
    {
        synchronized( lock )
        {
            // Holds this task's lock while waiting on the previous one; a previous failure is
            // rethrown here and caught in run, marking this task failed too.
            waitUntilPreviousTaskCompleted();
            // Consuming the stream here runs the lazy matcher filter now, after the previous block
            // has been counted, which keeps SearchResults' running count in block order.
            context.getResults().submitMatchingElements( found );
            // Set before notifyAll so every woken waiter leaves its loop.
            haveEntriesBeenSubmitted.set( true );
            lock.notifyAll();
        }
    }

    private void waitUntilPreviousTaskCompleted() throws Exception
    {
        if( previousTask.isPresent() )
            previousTask.get().waitUntilCompleted();
    }

    public void waitUntilCompleted() throws Exception
    {
        synchronized( lock )
        {
            // The loop re-checks after each wakeup and returns at once if submission or failure
            // already happened.
            while( !haveEntriesBeenSubmitted.get() && !failure.isPresent() )
            {
                try
                {
                    lock.wait(); // wait until notified that this task completed
                }
                catch( InterruptedException e )
                {
                    logger.warn( toString() + ": interrupted from waiting on previous task...ordering will not be preserved." );
                    // Leaving the loop lets the caller submit without the previous block counted,
                    // so its matches may land out of order.
                    break;
                }
            }

            if( failure.isPresent() )
                throw failure.get();
        }
    }

    @Override
    public String toString()
    {
        return "ParallelSearchTask [block: " + context.getBlockIndex() + "]";
    }
}
