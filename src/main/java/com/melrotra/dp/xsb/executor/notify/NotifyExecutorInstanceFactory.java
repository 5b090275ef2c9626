/*
 * Plug-in that says whether it serves a given notification type and, if it does, hands out the
 * executor for that type.
 */
package com.melrotra.dp.xsb.executor.notify;

public interface NotifyExecutorInstanceFactory {
    public final static String NAME_PROPERTY = "com.melrotra.dp.xsb.executor.notify.name";

    /**
     * @return the notify executor
     */
    NotifyExecutor getNotifyExecutor();

    boolean acceptType(String notifyType);
}
