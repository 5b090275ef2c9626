/*
 * Looks up a notify executor by a notification type string.
 */
package com.melrotra.dp.xsb.executor.notify;

public interface NotifyExecutorFactory {
    NotifyExecutor getNotifyExecutor(String notifyType);
}
