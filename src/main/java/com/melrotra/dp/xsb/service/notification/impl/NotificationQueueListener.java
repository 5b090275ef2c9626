/*
 * Receives queue messages and passes those carrying a NotificationRequest to
 * NotificationEMailNotifier.sendNotification, which builds and sends the e-mail on the calling
 * thread. getMessageType ties the listener to notification queue messages. Contents of any other
 * type are ignored without a log. The notifier and the executor factory are field-injected, while
 * the message source is set only through its setter.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutorFactory;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

/**
 * The listener class to consume Notification messages from queue manager
 *
 */
@Component
public class NotificationQueueListener implements QueueMessageListener {

    @Autowired
    private NotificationEMailNotifier notificationEMailNotifier;
    private ResourceBundleMessageSource messageResource;
    @Autowired
    private NotifyExecutorFactory notifyExecutorFactory;

    /**
     * Sets the message resource.
     *
     * @param messageResource
     *            the new message resource
     */
    public void setMessageResource(ResourceBundleMessageSource messageResource) {
        this.messageResource = messageResource;
    }

    @Override
    public String getMessageName() {
        return "#";
    }

    @Override
    public String getMessageID() {
        return "#";
    }

    /**
     * Dispatch goes by the content's runtime type; null content fails the instanceof check and is
     * ignored as well.
     */
    @Override
    public void receiveQueueMessage(QueueMessage msg) {
        Object qContent = msg.getContent();
        if (qContent instanceof NotificationRequest) {
            handleNotificationMessage(msg);
        }
    }
    
    @Override
    public String getMessageType() {
        return QueueMessage.QueueMessageType.QUEUE_MSG_NOTIFICATION.name();
    }

    private void handleNotificationMessage(QueueMessage msg) {
        NotificationRequest request = (NotificationRequest) msg.getContent();
        // send Notification
        if (request != null) {
            notificationEMailNotifier.sendNotification(request);
        }
    }

    public NotificationEMailNotifier getNotificationEMailNotifier() {
        return notificationEMailNotifier;
    }

    public void setNotificationEMailNotifier(NotificationEMailNotifier notificationEMailNotifier) {
        this.notificationEMailNotifier = notificationEMailNotifier;
    }

    public NotifyExecutorFactory getNotifyExecutorFactory() {
        return notifyExecutorFactory;
    }

    public void setNotifyExecutorFactory(NotifyExecutorFactory notifyExecutorFactory) {
        this.notifyExecutorFactory = notifyExecutorFactory;
    }
}
