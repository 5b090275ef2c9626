/*
 * register puts RUNNING under the id and hands the test to a pooled worker thread, which later
 * replaces that entry with SUCCESS or FAILED. getStatus reads the same concurrent map, so a poller
 * sees each state as soon as it is written. The only test kind, SMTP, builds a notification
 * request and passes it, with the server settings, to the email executor taken from the factory.
 */
package com.melrotra.dp.xsb.serviceprovider.testvalidate.observer;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutor;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutorFactory;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.melrotra.dp.xsb.serviceprovider.testvalidate.util.TestAndConfigureParams;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs registered tests in the background and keeps each one's state under its id for the client
 * to poll. An SMTP test sends a test mail through the given server to the given recipients.
 */
@Component
public class TestValidateObserverService {

    private static final Logger logger = LoggerFactory.getLogger(TestValidateObserverService.class);
    private static final String NOTIFY_TYPE_EMAIL = "EMAIL";
    private static final String TEST_SUBJECT = "Test message";
    private static final String TEST_MESSAGE = "This is a test message sent to verify the SMTP server settings.";

    @Autowired
    private NotifyExecutorFactory notifyExecutorFactory;

    /**
     * Entries are never removed, so a finished test's state stays readable for as long as this
     * bean lives.
     */
    private final Map<String, TestAndConfigureResults> results = new ConcurrentHashMap<>();
    /**
     * The cached pool starts a thread when none is idle, so concurrent tests never wait for one
     * another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void register(String id, TestAndConfigureParams params) {
        // Put before submitting, so a poll right after register already finds RUNNING. A repeated
        // id replaces the earlier entry, and whichever run finishes last sets the final state.
        results.put(id, new TestAndConfigureResults(TestAndConfigureResults.RUNNING, null));
        executor.submit(() -> {
            try {
                run(params);
                results.put(id, new TestAndConfigureResults(TestAndConfigureResults.SUCCESS, null));
            } catch (RuntimeException e) {
                logger.info("Test " + id + " failed: " + e.getMessage());
                results.put(id, new TestAndConfigureResults(TestAndConfigureResults.FAILED, e.getMessage()));
            }
        });
    }

    /** The state of the test, or null for an id never registered. */
    public TestAndConfigureResults getStatus(String id) {
        return results.get(id);
    }

    private void run(TestAndConfigureParams params) {
        switch (params.getTypeOfTest()) {
        case SMTP:
            NotifyExecutor notifyExecutor = notifyExecutorFactory.getNotifyExecutor(NOTIFY_TYPE_EMAIL);
            if (notifyExecutor == null) {
                throw new XSBException("No email notification executor");
            }
            NotificationRequest request = new NotificationRequest();
            // A null list sends an empty address; ["a@x", "b@y"] becomes "a@x,b@y".
            request.setTo(params.getRecipients() == null ? "" : String.join(",", params.getRecipients()));
            request.setSubject(TEST_SUBJECT);
            request.setMessage(TEST_MESSAGE);
            request.setAttachments(new HashMap<>());
            notifyExecutor.notify(request, params.getSmtp());
            break;
        // Any other type does no work and ends as SUCCESS.
        default:
            break;
        }
    }
}
