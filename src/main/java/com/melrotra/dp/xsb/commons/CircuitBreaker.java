/*
 * Contract for running a task through a breaker that is in one of three states.
 */
package com.melrotra.dp.xsb.commons;

public interface CircuitBreaker {
    public enum CBState {
        OPEN, CLOSED, HALF_OPEN
    };

    public void execute(Runnable task) throws Exception;
}
