package com.melrotra.dp.xsb.queuemanager;

/**
 * A message passed through the QueueManager: its name and identifier, which travel as message
 * headers, and its content, which travels as the message body.
 */
public class QueueMessage {

	/**
	 * The queues a listener can register for; QueueMessageListener.getMessageType returns a name
	 * of these, or the name of a queue registered with QueueManager.registerMessageType.
	 */
	public enum QueueMessageType {
		QUEUE_MSG_LOG,
		QUEUE_MSG_NOTIFICATION,
		QUEUE_MSG_STATUS
	}

	private final String name;

	private final String identifier;

	private final Object content;

	private String msgType;

	public QueueMessage(String name, String identifier, Object content) {
		this.name = name;
		this.identifier = identifier;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Object getContent() {
		return content;
	}

	/**
	 * The first part of the routing key the message is published with.
	 */
	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
