/*
 * Runs a paged search by cutting the data source into fixed-size blocks, one ParallelSearchTask
 * per block, each with its own retriever from the supplier. Tasks are chained so each waits for
 * its predecessor before adding to one shared SearchResults, keeping match counts in block order
 * while fetching runs on a thread pool. search waits only on the last task of the chain and turns
 * any failure into SearchFailedException.
 */
package com.melrotra.dp.xsb.commons.search.parallel;

import com.melrotra.dp.xsb.commons.search.SearchContext;
import com.melrotra.dp.xsb.commons.search.SearchDataRetriever;
import com.melrotra.dp.xsb.commons.search.SearchFailedException;
import com.melrotra.dp.xsb.commons.search.SearchMatcher;
import com.melrotra.dp.xsb.commons.search.SearchResults;
import com.melrotra.dp.xsb.commons.search.Searcher;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParallelSearcher<T> implements Searcher<T>
{
    private static final Logger logger = LoggerFactory.getLogger(ParallelSearcher.class);

    private final ExecutorService executor;
    private final int blockSize;

    public ParallelSearcher( int blockSize, int threadPoolSize )
    {
        // One pool serves every search made through this instance.
        this.executor = Executors.newFixedThreadPool( threadPoolSize );
        this.blockSize = blockSize;
    }

    @Override
    public SearchResults<T> search( SearchContext context, SearchMatcher<T> matcher, Supplier<? extends SearchDataRetriever<T>> retrieverFactory ) throws SearchFailedException
    {
        Queue<ParallelSearchTask<T>> tasks = new ConcurrentLinkedQueue<>();

        // Example: 250 entries with block size 100 give 3, and the inclusive loop makes four
        // tasks, the last starting at entry 300; a block size of zero throws ArithmeticException
        // here.
        long lastBlockIndex = roundUp(context.getDatabaseEntriesCount(), blockSize);
        SearchResults<T> results = new SearchResults<>( context );
        ParallelSearchTask<T> lastTask = null;

        for( int blockIndex = 0; blockIndex <= lastBlockIndex; blockIndex++ )
        {
            ParallelSearchTaskContext<T> taskContext = new ParallelSearchTaskContext<>( results, context.getLocale(), blockSize, blockIndex );

            // Passing lastTask links this block to the previous one; the supplier is called once
            // per block.
            ParallelSearchTask<T> task = new ParallelSearchTask<>( lastTask, taskContext, retrieverFactory.get(), matcher );
            tasks.add( task );

            lastTask = task;
        }

        int taskCount = tasks.size();

        for( int i=0; i<taskCount; i++ )
        {
            executor.submit( () -> {
                // Polling the FIFO queue when a job starts means earlier blocks are always taken
                // first, so a task waiting on its predecessor never waits on one no thread has
                // picked up.
                ParallelSearchTask<T> task = tasks.poll();
                task.run();
            });
        }

        // Since they got executed in order, the last thing to run will be the final task submitted, which
        // we will wait on for completion.
        try
        {
            // Rethrows a failure from any block, as each task takes on its predecessor's
            // exception.
            lastTask.waitUntilCompleted(); // wait until all results in the queue have been finished submitting
        }
        catch( Exception e )
        {
            logger.error( "Error occurred while searching for audit log entries: " + e.getClass().getName(), e );
            // The cause is logged above and not attached to the new exception.
            throw new SearchFailedException();
        }

        return results;
    }

    private static long roundUp( long num, long divisor )
    {
        // Ceiling division: (250 + 100 - 1) / 100 = 3.
        return (num + divisor - 1) / divisor;
    }
}
