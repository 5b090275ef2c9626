/*
 * Serializes Spring Batch execution contexts with a primary serializer and falls back to a second
 * one whenever the primary throws. Writes go through an in-memory buffer, so the target stream
 * receives either a complete primary result or the failover's output. Reads try the primary first,
 * then rewind the input and retry with the failover, which needs a stream that supports reset.
 * Both paths log a warning naming the two serializer classes and the failure.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.repository.ExecutionContextSerializer;
import org.springframework.batch.core.repository.dao.Jackson2ExecutionContextStringSerializer;
import org.springframework.batch.core.repository.dao.XStreamExecutionContextStringSerializer;

/**
 * {@link ExecutionContextSerializer} implementation that uses a primary
 * {@link ExecutionContextSerializer} by default and a
 * failover one in case of any exception resulting from the use of the primary.<br>
 * <p>
 * The default initialization parameters are:<br>
 * <p>
 * <ul>
 * <li>Primary: {@link Jackson2ExecutionContextStringSerializer}
 * <li>Fail over: {@link XStreamExecutionContextStringSerializer}
 * </ul>
 */
public class FailOverExecutionContextSerializer implements ExecutionContextSerializer {
    private static final Logger logger = LoggerFactory.getLogger(FailOverExecutionContextSerializer.class);

    /**
     * Both serializers are checked for null at construction and never change afterwards.
     */
    private final ExecutionContextSerializer primary;
    private final ExecutionContextSerializer failOver;

    public FailOverExecutionContextSerializer(final ExecutionContextSerializer primary, final ExecutionContextSerializer failOver) {
        this.primary = Objects.requireNonNull(primary);
        this.failOver = Objects.requireNonNull(failOver);
    }

    public FailOverExecutionContextSerializer() {
        // Default pairing uses Jackson as the primary and XStream as the failover.
        this(new Jackson2ExecutionContextStringSerializer(new String[0]), new XStreamExecutionContextStringSerializer());
    }

    @Override
    public void serialize(final Map<String, Object> context, final OutputStream out) throws IOException {
        // Primary output is buffered so that a failure midway leaves nothing partial on out before
        // the failover writes.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            primary.serialize(context, buffer);
        } catch (final Exception ex) {
            logger.warn(serializeFailOverMessage(ex));
            // The failover writes straight to out, and if it also throws, that exception reaches
            // the caller.
            failOver.serialize(context, out);
            return;
        }
        buffer.writeTo(out);
    }

    private String serializeFailOverMessage(final Exception ex) {
        return "Could not serialize using primary serializer (" + primary.getClass().getName() + ")...trying fail over serializer ("
                + failOver.getClass().getName() + ") [failure: " + ex.getClass().getName() + ": " + getExceptionMessage(ex) + "]";
    }

    private static String getExceptionMessage(final Exception e) {
        // Substitutes a fixed placeholder when the exception has no message, so the warning text
        // never shows null.
        return (e.getMessage() == null) ? "<no message>" : e.getMessage();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> deserialize(final InputStream in) throws IOException {
        try {
            return primary.deserialize(in);
        } catch (final Exception ex) {
            logger.warn(deserializeFailOverMessage(ex));
            // Rewinds to the stream's mark so the failover reads the same bytes the primary
            // started from; a stream without mark support throws IOException here.
            in.reset();
            return failOver.deserialize(in);
        }
    }

    private String deserializeFailOverMessage(final Exception ex) {
        return "Could not deserialize using primary serializer (" + primary.getClass().getName() + ")...trying fail over serializer ("
                + failOver.getClass().getName() + ") [failure: " + ex.getClass().getName() + ": " + getExceptionMessage(ex) + "]";
    }
}
