/*
 * Connects the notification queue listener to the queue manager once Spring has injected both. The
 * queue manager is optional, so when no such bean exists, init registers nothing and queue
 * messages are not delivered to the listener.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.queuemanager.QueueManager;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationPublisher
{
    private QueueManager queueManager;
    private NotificationQueueListener notificationqlistener;

    /**
     * @param notificationqlistener the notificationqlistener to set
     */
    @Autowired
    public void setNotificationqlistener(NotificationQueueListener notificationqlistener)
    {
        this.notificationqlistener = notificationqlistener;
    }

    /**
     * @param queueManager the queueManager to set
     */
    @Autowired(required = false)
    public void setQueueManager(QueueManager queueManager)
    {
        this.queueManager = queueManager;
    }

    @PostConstruct
    private void init()
    {
        // The check is needed because the optional queueManager is left null when no bean exists.
        if(queueManager != null){
            
            queueManager.registerForQueueMessage(notificationqlistener);
        }
    }   
}
