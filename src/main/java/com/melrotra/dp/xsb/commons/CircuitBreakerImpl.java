/*
 * Runs tasks through a circuit breaker. While the breaker is not OPEN the task runs, and a success
 * sets CLOSED and clears the failure count. A failure opens the breaker once the count reaches the
 * threshold, or at once in HALF_OPEN. A daemon timer started by initialize moves OPEN to HALF_OPEN
 * on each tick. State changes happen under the instance lock, while the task itself runs outside
 * it.
 */
package com.melrotra.dp.xsb.commons;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CircuitBreakerImpl implements CircuitBreaker {
    private static final int CB_EXC_THRESHHOLD = 3;
    private static final int CB_RESET_INTERVAL_SECONDS = 60;
    private CBState state = CBState.CLOSED;
    private int exceptionCount = 0;
    private int exceptionThreshold = CB_EXC_THRESHHOLD;
    private int resetIntervalSeconds = CB_RESET_INTERVAL_SECONDS;
    private final Timer cbTimer = new Timer("cbTimer", true); // daemon thread

    protected synchronized CBState getState() {
        return this.state;
    }

    protected synchronized void setState(CBState state) {
        this.state = state;
    }

    protected synchronized int getExceptionCount() {
        return this.exceptionCount;
    }

    private synchronized void changeStateTo(CBState newState) {
        this.state = newState;
        this.exceptionCount = 0;
    }

    private void startResetTimer() {
        // The first tick runs at once, then one runs every resetIntervalSeconds as read here, so
        // set the interval before initialize; an OPEN breaker waits up to one interval to reach
        // HALF_OPEN.
        cbTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CircuitBreakerImpl.this) {
                    if (state == CBState.OPEN)
                        changeStateTo(CBState.HALF_OPEN);
                }
            }
        }, new Date(), resetIntervalSeconds * 1000L);
    }

    private void cancelResetTimer() {
        // A cancelled Timer rejects new schedules, so initialize cannot follow cleanup on the same
        // instance.
        cbTimer.cancel();
    }

    public void initialize() {
        startResetTimer();
    }

    public void cleanup() {
        cancelResetTimer();
    }

    public void setExceptionThreshold(int exceptionThreshold) {
        this.exceptionThreshold = exceptionThreshold;
    }

    public void setResetIntervalSeconds(int interval) {
    	this.resetIntervalSeconds = interval;
    }

    private void runTask(Runnable task) {
        task.run();
        synchronized (this) {
            changeStateTo(CBState.CLOSED);
        }
    }

    @Override
    public void execute(Runnable task) throws Exception {
        synchronized (this) {
            // An OPEN breaker skips the task silently, neither running it nor throwing.
            if (state == CBState.OPEN)
                return;
        }

        try {
            runTask(task);
        } catch (Exception e) {
            synchronized (this) {
                ++exceptionCount;
                // With a threshold of 3, three failures in a row from CLOSED open the breaker; a
                // success between them resets the count through runTask.
                if (state == CBState.HALF_OPEN || exceptionCount >= exceptionThreshold)
                    changeStateTo(CBState.OPEN);
            }
        
            throw e;
        }
    }
}
