package com.melrotra.dp.xsb.executor.notify;

import com.melrotra.dp.xsb.commons.SMTPBase;

/**
 * Sends a notification request; one overload takes explicit SMTP settings.
 */
public interface NotifyExecutor {

    /**
     * @param nr notification request
     * @param smtp SMTP settings to use
     */
    void notify(NotificationRequest nr, SMTPBase smtp);

    /**
     * @param nr notification request
     */
    void notify(NotificationRequest nr);
}
