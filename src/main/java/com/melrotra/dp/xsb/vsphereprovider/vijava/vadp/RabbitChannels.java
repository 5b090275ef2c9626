/*
 * Opens one RabbitMQ connection with two channels. The "up" channel's queue is consumed by a
 * QueueingConsumer and read through nextDelivery; the "down" channel is used only by basicPublish.
 * The constructor runs init, retries on connection timeouts and calls close on any other failure,
 * so a constructed instance has both queues declared and consumption already started. close
 * releases the channels before the connection and tolerates fields left null by a partial init.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava.vadp;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.vijava.QueueingConsumer;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitChannels {
    private static final Logger logger = LoggerFactory.getLogger(RabbitChannels.class);
    /**
     * This is the pause between timeout retries. Together with RETRY_TIMES, the constructor makes
     * at most four attempts and sleeps at most 15 seconds in total.
     */
    private static final long WAIT_SECONDS = 5L;
    private static final int RETRY_TIMES = 3;
    private Connection connection;
    private Channel channelUp;
    private Channel channelDown;
    private QueueingConsumer consumer;

    /**
     * toString prints host, port, secure flag and user but leaves out the password, which lets
     * init log the whole object.
     */
    public static class ConnParams {
        private String host;
        private int port;
        private boolean secureConn;
        private String username;
        private String password;

        public ConnParams(String host, int port, boolean secureConn, String username, String password) {
            this.host = host;
            this.port = port;
            this.secureConn = secureConn;
            this.username = username;
            this.password = password;
        }

        /**
         * This takes effect only for connections built afterwards, because init reads these fields
         * when it configures the factory.
         */
        public void convertToInsecureConn(int port) {
            this.secureConn = false;
            this.port = port;
        }

        @Override
        public String toString() {
            return String.format("ConnParams{host (%s:%s), secure (%b), user(%s)}", host, port, secureConn, username);
        }
    }

    public RabbitChannels(ConnParams connParams, String qUp, String qDown) throws Exception {
        // i runs from 0 to 3. A TimeoutException on attempts 0 to 2 waits and retries. A timeout
        // on the last attempt, or any other exception, closes whatever init had already opened and
        // rethrows the original exception.
        for (int i = 0; i <= RETRY_TIMES; i++) {
            try {
                init(connParams, qUp, qDown);
            } catch (Exception e) {
                if (e instanceof TimeoutException && i < RETRY_TIMES) {
                    sleepInSeconds(WAIT_SECONDS);
                    logger.info(String.format("Retry create rabbitmq connection  %d", i));
                    continue;
                }
                close();
                throw e;
            }
            break;
        }
    }

    private void sleepInSeconds(long waitSec) {
        try {
            Thread.sleep(1000 * waitSec);
        } catch (InterruptedException e) {
            // The interrupt flag is restored instead of an exception being thrown, so the retry
            // loop goes straight to its next attempt with the thread still marked as interrupted.
            Thread.currentThread().interrupt();
            logger.info(LogUtil.getMessage(null, LogMessages.INTERRUPTED, new Object[] { e.toString() }));
        }

    }

    private void init(ConnParams connParams, String qUp, String qDown) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(connParams.host);
        // A secure connection uses TLS with the JVM default SSLContext and hostname verification;
        // otherwise a plain connection is made on the given port.
        if (connParams.secureConn) {
            factory.useSslProtocol(SSLContext.getDefault());
            factory.enableHostnameVerification();
        }
        factory.setPort(connParams.port);
        factory.setUsername(connParams.username);
        factory.setPassword(connParams.password);
        // With automatic recovery, the client tries to reconnect every 10000 ms after a network
        // failure. The handshake may take up to 30000 ms.
        factory.setAutomaticRecoveryEnabled(true);
        factory.setNetworkRecoveryInterval(10000);
        factory.setHandshakeTimeout(30000);
        logger.info(String.format("Creating Rabbitmq connection: %s, qUp: %s, qDown: %s", connParams, qUp, qDown));
        connection = factory.newConnection();
        channelUp = connection.createChannel();
        channelDown = connection.createChannel();
        // Both queues are declared non-durable and non-exclusive, and the broker deletes them
        // automatically once their last consumer is gone.
        channelUp.queueDeclare(qUp, false, false, true, null);
        channelDown.queueDeclare(qDown, false, false, true, null);
        consumer = new QueueingConsumer(channelUp);
        // autoAck is true, so the broker counts each message as acknowledged on delivery. A
        // message handed to the consumer is not redelivered if later processing fails.
        channelUp.basicConsume(qUp, true, consumer);
        logger.info(String.format("Created Rabbitmq connection: %s, qUp: %s %s, qDown: %s %s", System.identityHashCode(connection), qUp, System.identityHashCode(qUp), qDown, System.identityHashCode(qDown)));
    }

    /**
     * Each resource is closed in its own try block, so a failure is only logged and the remaining
     * resources are still closed. Nothing is thrown, which lets the constructor's error path call
     * this after a partial init.
     */
    public void close() {
        if (channelUp != null) {
            try {
                channelUp.close();
                logger.info(String.format("Closed Rabbitmq channelUp %s, %s", channelUp, System.identityHashCode(channelUp)));
            } catch (Exception e) {
                logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CLOSE_RABBITMQ_CHANNEL), e);
            }
        }
        if (channelDown != null) {
            try {
                channelDown.close();
                logger.info(String.format("Closed Rabbitmq channelDown %s, %s", channelDown, System.identityHashCode(channelDown)));
            } catch (Exception e) {
                logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CLOSE_RABBITMQ_CHANNEL), e);
            }
        }
        if (connection != null) {
            try {
                connection.close();
                logger.info(String.format("Closed Rabbitmq connection %s, %s", connection, System.identityHashCode(connection)));
            } catch (Exception e) {
                logger.error(LogUtil.getMessage(null, LogMessages.FAILED_CLOSE_RABBITMQ_CONNECTION), e);
            }
        }
    }

    /**
     * Any exception from the consumer is rethrown as an unchecked XSBException with an empty
     * message and the original cause.
     */
    public QueueingConsumer.Delivery nextDelivery(long timeoutMilliSecs) {
        try {
            return consumer.nextDelivery(timeoutMilliSecs);
        } catch (Exception e) {
            throw new XSBException("", e);
        }
    }

    public void basicPublish(String routingKey, String body) throws IOException {
        // Publishes through the default exchange "", where the routing key names the target queue.
        // The body is encoded as UTF-8 and sent with no message properties.
        channelDown.basicPublish("", routingKey, null, body.getBytes("utf-8"));
    }
}
