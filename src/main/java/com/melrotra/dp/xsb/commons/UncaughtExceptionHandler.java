package com.melrotra.dp.xsb.commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs an exception that no code caught, with the thread it ended.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(UncaughtExceptionHandler.class);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        logger.error("Uncaught exception in thread " + t.getName(), e);
    }
}
