package com.melrotra.dp.xsb.service.log.impl;

import com.melrotra.dp.xsb.queuemanager.QueueManager;

/**
 * Holds the queue manager and log listener; init ties them together once both are set.
 */
public class LogMessagePublisher {
	private QueueManager queueManager;
	private LogQueueListener logqueuelistener;
	
	public void setLogqueuelistener(LogQueueListener statusqueuelistener) {
		this.logqueuelistener = statusqueuelistener;
	}
	
	public void setQueueManager(QueueManager manager) {
		this.queueManager = manager;			
	}
	
	/**
	 * Registers the log queue listener with the queue manager, if one is set.
	 */
	private void init() {
		// Without a queue manager the listener is never registered.
		if (queueManager != null) {
			queueManager.registerForQueueMessage(logqueuelistener);
		}		
	}
}
