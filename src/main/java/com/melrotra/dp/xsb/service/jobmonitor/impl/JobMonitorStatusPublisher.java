/*
 * Holds a StatusQueueListener and a QueueManager set through setters; init registers that listener
 * for queue messages and skips registration when no queue manager was set.
 */
package com.melrotra.dp.xsb.service.jobmonitor.impl;

import com.melrotra.dp.xsb.queuemanager.QueueManager;

public class JobMonitorStatusPublisher {

	private StatusQueueListener statusqueuelistener;
	private QueueManager queueManager;
	
	public void setStatusqueuelistener(StatusQueueListener statusqueuelistener) {
		this.statusqueuelistener = statusqueuelistener;
	}

	public void setQueueManager(QueueManager queueManager) {
		this.queueManager = queueManager;
	}

	
	private void init() {
		if (null != queueManager) { 
			queueManager.registerForQueueMessage(statusqueuelistener);
		}
	}
}
