package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.queuemanager.QueueManager;

/**
 * Registers the notification queue listener with the Queue Manager
 *
 */
public class NotificationStatusPublisher {
	private QueueManager queueManager;
	private NotificationQueueListener notificationqueuelistener;


	 public void setNotificationqueuelistener(
			 NotificationQueueListener notificationqueuelistener) {
		 this.notificationqueuelistener = notificationqueuelistener;
	 }



	/* method to set the queue manager */
	public void setQueueManager(QueueManager queueManager) {
		this.queueManager = queueManager;
	}



	/* method to subscribe to notification queue */
	private void init() {
		if (queueManager != null)
			this.queueManager.registerForQueueMessage(notificationqueuelistener);
	}
}
