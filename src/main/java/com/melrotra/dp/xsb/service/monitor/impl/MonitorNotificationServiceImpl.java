/*
 * Lets callers register listeners that are told, on a pooled thread, whether an auto-update
 * completed, timed out or was interrupted. onAutoUpdateComplete hands each listener to one of five
 * fixed worker threads. There, watch blocks on a shared one-shot latch until
 * notifyAutoUpdateComplete opens it or the timeout passes. Once opened, the latch stays open, so
 * later registrations complete at once.
 */
package com.melrotra.dp.xsb.service.monitor.impl;

import com.melrotra.dp.xsb.service.monitor.AutoUpdateCompleteListener;
import com.melrotra.dp.xsb.service.monitor.MonitorNotificationService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.springframework.stereotype.Component;

@Component
public class MonitorNotificationServiceImpl implements MonitorNotificationService {
    
    private static final Logger logger =  LoggerFactory.getLogger(MonitorNotificationServiceImpl.class);
    
    private static final int THREAD_POOL_SIZE = 5;
    
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    /**
     * A count of one means a single countDown, from either notification or interruption, releases
     * every current and future watcher.
     */
    private final CountDownLatch autoUpdateLatch = new CountDownLatch(1);

    @Override
    public void onAutoUpdateComplete(AutoUpdateCompleteListener listener, long timeout, TimeUnit units) {
        // Returns without waiting. A sixth concurrent watcher queues until a thread frees up, so
        // its timeout starts counting only then.
        executor.submit(() -> watch(listener, timeout, units));
    }
    
    private void watch(AutoUpdateCompleteListener listener, long timeout, TimeUnit units) {
        
        try {
            logger.info("Registered auto-update watcher...");
            // Returns true at once if the count is already zero, so registering after completion
            // still reports completion.
            boolean completedWithoutTiemout = autoUpdateLatch.await(timeout, units);
            
            if (completedWithoutTiemout) {
                logger.info("Auto-update watcher completed.");
                listener.onComplete();
            } else {
                // The latch stays closed, so other pending watchers still wait for the
                // auto-update itself.
                logger.info("Auto-update watcher timed out after " + timeout + " " + units.name().toLowerCase() + ".");
                listener.onTimeOut();
            }
        
        } catch (InterruptedException e) {
            // The interrupt opens the latch for all other watchers.
            autoUpdateLatch.countDown();
            // The listener is told of the interrupt after the latch has been released for the
            // others.
            logger.warn("Auto-update watcher was interrupted", e);
            listener.onInterrupt();
        }
        
    }
    
    /**
     * Manually fires the auto-update count-down latch.
     */
    public void notifyAutoUpdateComplete() {
        // Calls after the first have no effect, because the count cannot go below zero.
        autoUpdateLatch.countDown();
    }

}
