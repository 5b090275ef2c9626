/*
 * Copies job log events to the RabbitMQ log queue through a logback appender. At bean start it
 * takes logback's context, starts, and joins the root logger, and before destruction it leaves the
 * root logger and stops. Events whose MDC lacks the LOGSOURCE key are skipped. Other events are
 * Java-serialized and sent, and send failures are reported to logback's status only.
 */
package com.melrotra.dp.xsb.amqphandler.impl;

import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.queuemanager.QueueMessage.QueueMessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Component;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEventVO;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

/**
 * Hands the job log lines (the events that LogUtil marks with a LOGSOURCE) to the log queue, as
 * serialized LoggingEventVO, where LogMessageListener reads them back for LogQueueListener.
 */
@Component
public class AmqpLogAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    private final RabbitTemplate amqpTemplate;

    public AmqpLogAppender(RabbitTemplate amqpTemplate) {
        this.amqpTemplate = amqpTemplate;
    }

    @PostConstruct
    public void attach() {
        // The context must be set before start() so that addError has a status manager to report
        // to.
        setContext((ch.qos.logback.core.Context) LoggerFactory.getILoggerFactory());
        start();
        // The appender is added only after start(), because logback drops events that reach an
        // appender that has not started.
        root().addAppender(this);
    }

    @PreDestroy
    public void detach() {
        // Detaching before stop() keeps new events from reaching a stopped appender.
        root().detachAppender(this);
        stop();
    }

    private static Logger root() {
        return (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
    }

    @Override
    protected void append(ILoggingEvent event) {
        if (!event.getMDCPropertyMap().containsKey(XSBLogMarker.LOGSOURCE.name())) {
            return;
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(body)) {
                out.writeObject(LoggingEventVO.build(event));
            }
            // The routing key begins with the QUEUE_MSG_LOG name, so the "QUEUE_MSG_LOG.#" binding
            // routes it to the log queue.
            amqpTemplate.send(QueueMessageType.QUEUE_MSG_LOG.name() + ".log.1", new Message(body.toByteArray(), new MessageProperties()));
        } catch (IOException | RuntimeException e) {
            // addError writes to logback's status, not through a logger, so a failure here never
            // loops back into this appender.
            addError("Job log line not sent to the log queue", e);
        }
    }
}
