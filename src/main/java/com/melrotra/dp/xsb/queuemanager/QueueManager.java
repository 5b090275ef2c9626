/*
 * Declares queue operations to register listeners and message types, remove types and publish
 * messages, each returning a boolean.
 */
package com.melrotra.dp.xsb.queuemanager;

public interface QueueManager {

	public boolean registerForQueueMessage(QueueMessageListener queueMessageListener);

	public boolean registerMessageType(String messageType);

	public boolean unRegisterMessageType(String messageType);

	public boolean publishMessageToQueue(QueueMessage message);

}
