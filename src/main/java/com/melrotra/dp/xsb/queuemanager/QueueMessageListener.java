/*
 * Callback contract: implementors receive queue messages and expose name, ID and type strings.
 */
package com.melrotra.dp.xsb.queuemanager;

public interface QueueMessageListener {
	public void receiveQueueMessage(QueueMessage message);

	public String getMessageName();

	public String getMessageID();

	public String getMessageType();
}
