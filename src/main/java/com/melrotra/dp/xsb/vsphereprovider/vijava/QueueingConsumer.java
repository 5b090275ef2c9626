package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A consumer that queues the messages it is handed, for a reader that takes them one at a time
 * with a timeout.
 */
public class QueueingConsumer extends DefaultConsumer {

	private final BlockingQueue<Delivery> queue = new LinkedBlockingQueue<Delivery>();

	public QueueingConsumer(Channel channel) {
		super(channel);
	}

	@Override
	public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
		queue.add(new Delivery(envelope, properties, body));
	}

	/** The next message, or null when none came within the timeout. */
	public Delivery nextDelivery(long timeoutMilliSecs) throws InterruptedException {
		return queue.poll(timeoutMilliSecs, TimeUnit.MILLISECONDS);
	}

	public static class Delivery {
		private final Envelope envelope;
		private final AMQP.BasicProperties properties;
		private final byte[] body;

		public Delivery(Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
			this.envelope = envelope;
			this.properties = properties;
			this.body = body;
		}

		public Envelope getEnvelope() {
			return envelope;
		}

		public AMQP.BasicProperties getProperties() {
			return properties;
		}

		public byte[] getBody() {
			return body;
		}
	}
}
