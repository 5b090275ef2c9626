/*
 * Declares one monitor operation that returns a long value.
 */
package com.melrotra.dp.xsb.service.monitor.impl;

public interface MonitorExecutor {
    
    public long monitor();
}
