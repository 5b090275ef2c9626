package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.queuemanager.QueueManager;

public class NotificationPublisher
{
    private QueueManager queueManager;
    private NotificationQueueListener notificationqlistener;

    /**
     * @param notificationqlistener the notificationqlistener to set
     */
    public void setNotificationqlistener(NotificationQueueListener notificationqlistener)
    {
        this.notificationqlistener = notificationqlistener;
    }

    /**
     * @param queueManager the queueManager to set
     */
    public void setQueueManager(QueueManager queueManager)
    {
        this.queueManager = queueManager;
    }

    private void init()
    {
        if(queueManager != null){
            
            queueManager.registerForQueueMessage(notificationqlistener);
        }
    }   
}
