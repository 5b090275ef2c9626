/*
 * Registers the log queue listener with the queue manager after Spring injects both, so the
 * listener receives queue messages; without a queue manager, nothing is registered.
 */
package com.melrotra.dp.xsb.service.log.impl;

import com.melrotra.dp.xsb.queuemanager.QueueManager;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogMessagePublisher {
	private QueueManager queueManager;
	private LogQueueListener logqueuelistener;
	
	@Autowired
	public void setLogqueuelistener(LogQueueListener statusqueuelistener) {
		this.logqueuelistener = statusqueuelistener;
	}
	
	/**
	 * Optional injection lets the context start without a QueueManager bean; the field then stays
	 * null, which init checks.
	 */
	@Autowired(required = false)
	public void setQueueManager(QueueManager manager) {
		this.queueManager = manager;			
	}
	
	/**
	 * Registers the log queue listener with the queue manager, if one is set.
	 */
	@PostConstruct
	private void init() {
		if (queueManager != null) {
			queueManager.registerForQueueMessage(logqueuelistener);
		}		
	}
}
