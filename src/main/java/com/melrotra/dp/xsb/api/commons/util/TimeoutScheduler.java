package com.melrotra.dp.xsb.api.commons.util;

import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TimeoutScheduler {

    private final BlockingQueue<Runnable> linkedBlockingDeque;

    private final ExecutorService executor;

    /**
     * Creates a scheduler with room for workerCapacity queued tasks
     */
    public TimeoutScheduler(final int maxThreadPoolSize, final int workerCapacity) {

        this.linkedBlockingDeque = new LinkedBlockingDeque<>(workerCapacity);
        // One core thread. Extra threads, up to maxThreadPoolSize, start only once the queue of
        // workerCapacity tasks is full, and they stop after 30 idle seconds. When both are full,
        // CallerRunsPolicy runs the task inside submit on the calling thread, so it finishes
        // before get and the timeout has no effect.
        this.executor = new ThreadPoolExecutor(1, maxThreadPoolSize, 30, TimeUnit.SECONDS,
                linkedBlockingDeque, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Equivalent to calling: TimeoutScheduler(maxThreadPoolSize, 200)
     */
    public TimeoutScheduler(final int maxThreadPoolSize) {
        this(maxThreadPoolSize, 200);
    }

    /**
     * Executes the supplied task (with timeout in the supplied TimeUnit) and returns the result when the task completes
     * or throws if the task fails or the timeout expires.
     */
    public <T> T withTimeout(final Callable<T> call, final long timeout, final TimeUnit units) throws TimeoutException, ExecutionException {
        try {
            // On timeout the future is cancelled, which interrupts the running task.
            final Future<T> future = executor.submit(call);
            try {
                return future.get(timeout, units);
            } catch (final TimeoutException e) {
                future.cancel(true);
                throw e;
            }
        } catch (final InterruptedException e) {
            // Interruption of the waiting thread is reported as a TimeoutException.
            throw new TimeoutException("Executor was interrupted");
        }
    }


    /**
     * Executes the supplied task (with optional timeout in the supplied TimeUnit) and returns the result when the task
     * completes or throws if the task fails or the timeout expires - if timeout was supplied.
     */
    public <T> T withOptionalTimeout(final Callable<T> call, final Optional<Long> timeout, final TimeUnit units)
            throws TimeoutException, ExecutionException {
        try {
            if (timeout.isPresent()) {
                final Future<T> future = executor.submit(call);
                try {
                    return future.get(timeout.get(), units);
                } catch (final TimeoutException e) {
                    future.cancel(true);
                    throw e;
                }
            } else {
                // With no timeout, this waits as long as the task runs.
                return executor.submit(call).get();
            }
        } catch (final InterruptedException e) {
            throw new TimeoutException("Executor was interrupted");
        }
    }


}
