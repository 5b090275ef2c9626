/*
 * Two tests against one running Program. The first serializes a logback event, publishes it, and
 * polls LogDAO until a job log with the event's job session id appears, then checks how the fields
 * were mapped. The second registers a generic message type, sends a message built by
 * AmqpQueueHandler, and waits for its listener. It does this in two rounds to show that the type
 * can be registered again after being unregistered. Ids taken from the clock keep this run's data
 * apart from other runs.
 */
package com.melrotra.dp.xsb.amqphandler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.LoggingEventVO;

import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;
import com.melrotra.dp.xsb.start.Program;

/** A logback event published to the log queue reaches LogQueueListener and is stored as a job log. */
public class AmqpLogQueueTest {

    /**
     * Started once for the class and shared by both tests, which take its beans instead of
     * building their own.
     */
    @ClassRule
    public static final Program program = new Program();

    @Test
    public void logEventOnTheQueueIsStoredAsJobLog() throws Exception {
        // A clock-based job session id makes the stored log findable among logs that other tests
        // stored.
        long jobsession = System.currentTimeMillis();
        Map<String, String> mdc = new HashMap<>();
        mdc.put(XSBLogMarker.JOBSESSIONID.name(), String.valueOf(jobsession));
        mdc.put(XSBLogMarker.LOGSOURCE.name(), "JOB");
        // This SEQNUM value is expected back as the stored log's id.
        mdc.put(XSBLogMarker.SEQNUM.name(), "7");
        // The pattern and argument are expected to be stored already formatted, as "backup vm1
        // done".
        LoggingEvent event = new LoggingEvent("x", new LoggerContext().getLogger("com.melrotra.dp.xsb.service.test"),
                Level.INFO, "backup {} done", null, new Object[] { "vm1" });
        event.setMDCPropertyMap(mdc);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is the Java serialization of LoggingEventVO, the event's serializable form;
        // closing the stream before toByteArray flushes it.
        try (ObjectOutputStream out = new ObjectOutputStream(body)) {
            out.writeObject(LoggingEventVO.build(event));
        }
        // The first argument is the routing key; the properties are empty, so no content type is
        // set on the message.
        program.bean(RabbitTemplate.class).send("QUEUE_MSG_LOG.test.1", new Message(body.toByteArray(), new MessageProperties()));

        LogDTO stored = null;
        // Storing happens asynchronously: the loop polls every 100 ms up to 100 times, about 10
        // seconds, and stops at the first match.
        for (int i = 0; i < 100 && stored == null; i++) {
            Thread.sleep(100);
            stored = program.bean(LogDAO.class).listAllJobLogs().stream()
                    .filter(l -> Long.valueOf(jobsession).equals(l.getJobsessionId())).findFirst().orElse(null);
        }
        assertTrue("stored", stored != null);
        assertEquals("backup vm1 done", stored.getMessage());
        assertEquals(Long.valueOf(7), stored.getId());
        assertEquals("INFO", stored.getType());
    }

    @Test
    public void jsonMessageOfARegisteredTypeReachesItsListenerAgainAfterReRegistering() throws Exception {
        AmqpQueueHandler handler = program.bean(AmqpQueueHandler.class);
        // A type name unique to this run, so no other listener receives these messages.
        String type = "TEST_GENERIC_" + System.currentTimeMillis();
        Map<String, Object> content = new HashMap<>();
        content.put("state", "done");
        // The second round shows that a type unregistered in the first round's finally block can
        // be registered again and still delivers.
        for (int round = 0; round < 2; round++) {
            BlockingQueue<QueueMessage> received = new LinkedBlockingQueue<>();
            handler.registerMessageType(type);
            try {
                handler.registerForQueueMessage(new QueueMessageListener() {
                    public void receiveQueueMessage(QueueMessage message) { received.add(message); }
                    public String getMessageName() { return "job"; }
                    public String getMessageID() { return "42"; }
                    public String getMessageType() { return type; }
                });
                program.bean(RabbitTemplate.class).send(type,
                        handler.getAmqpMessageObjectForQueue(new QueueMessage("job", "42", content)));
                // Waits up to 20 seconds; null means nothing was delivered, and the round number
                // is reported in the failure.
                QueueMessage got = received.poll(20, TimeUnit.SECONDS);
                assertNotNull("round " + round, got);
                assertEquals("42", got.getIdentifier());
                assertEquals(content, got.getContent());
            } finally {
                // Unregistering in finally keeps a failed round from leaving the type registered
                // for the next round.
                handler.unRegisterMessageType(type);
            }
        }
    }
}
