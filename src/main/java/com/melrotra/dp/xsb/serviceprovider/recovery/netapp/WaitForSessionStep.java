/*
 * Waits, when the job has a pending job session, until that session finishes. It logs in as the
 * job's user, or as the native admin user, and polls the session's REST resource every five
 * seconds until its status is COMPLETED or the job is stopping. A session that stops running
 * without completing fails the step, unless it is PARTIAL and its last task completed. The finally
 * block always deletes the login session and posts the final status message.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "waitForSessionStep")
@Scope("prototype")
public class WaitForSessionStep extends NetAppJobStepImpl {

    private static final Logger    logger            = LoggerFactory.getLogger(WaitForSessionStep.class);
    /**
     * Base address of the job session resource. The pending session's number is appended to it.
     */
    private static final String SESSION_URL = "http://localhost:8082/api/endeavour/jobsession/";
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Autowired
    private AuthService authService;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_WAITFORSESSION;
    }
    @Override
    public void run(NetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {

        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, vnajc.getMessageSource());
        SessionIdentifier sessionId  = null;
        try {
            // With no pending session, the step posts only the final status message from the
            // finally block.
            Long pendingSession = vnajc.getPendingSession();
            if(pendingSession != null) {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                sessionId = Util.createSession(authService, vnajc.getUserId());
                String sessionUrl = SESSION_URL+pendingSession;
                boolean isSessionCompleted = false;
                // A stop request ends the loop without failing the step, and the end message is
                // still posted.
                while (!isSessionCompleted && !vnajc.isStopping()) {
                    try {
                        // The sleep comes first, so the first poll happens five seconds after the
                        // step starts.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                    Session session = Util.getRestObject(sessionId, sessionUrl, Session.class);
                    isSessionCompleted = session.isCompleted();
                    // Any status other than RUNNING or COMPLETED ends the wait on that poll. For
                    // example, FAILED posts an error carrying that status and throws.
                    if (!session.isRunning() && !isSessionCompleted) {
                        if (session.isPartial()) {
                            Tasks tasks = Util.getRestObject(sessionId, session.getLinks().getTasks(), Tasks.class);
                            if (!tasks.getTasks().isEmpty()) {
                                // Only the last task in the returned list is checked. An empty
                                // list leaves the session uncompleted, so the step fails.
                                Task lastTask = tasks.getTasks().get(tasks.getTasks().size()-1);
                                if (lastTask.isCompleted()) {
                                    // the last of all the tasks was completed, so the session is treated as completed
                                    isSessionCompleted = true;
                                }
                            }
                        }
                        if (!isSessionCompleted) {
                            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_WAITFORSESSION_SESSION_DID_NOT_COMPLETE, session.getStatus());
                            throw new NetAppJobException();
                        }
                    }
                }
                // Reached when the session completed, or when the job is stopping.
                recoveryStepStatusMsgMgr.EndStepStatusMessage();
            }
        } finally {
            // sessionId is still null if no pending session existed or login failed. deleteSession
            // ignores that case.
            Util.deleteSession(authService, sessionId);
            recoveryStepStatusMsgMgr.finallyStepStatusMessage();
        }
    }

    /**
     * Status checks ignore case. Links gives the href of the session's tasks resource, which is
     * fetched as a Tasks list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Session {
        private static final String RUNNING = "RUNNING";
        private static final String COMPLETED = "COMPLETED";
        private static final String PARTIAL = "PARTIAL";
        @JsonProperty
        private String status;
        @JsonProperty
        private Links links;
        public String getStatus() {
            return status;
        }
        public boolean isRunning() {
            return status.equalsIgnoreCase(RUNNING);
        }
        public boolean isCompleted() {
            return status.equalsIgnoreCase(COMPLETED);
        }
        public boolean isPartial() {
            return status.equalsIgnoreCase(PARTIAL);
        }
        public Links getLinks() {
            return links;
        }
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Catalog.Link tasks;
            public String getTasks() {
                return tasks.getHref();
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Task {
        private static final String COMPLETED = "COMPLETED";
        @JsonProperty
        private String status;
        public boolean isCompleted() {
            return status.equalsIgnoreCase(COMPLETED);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Tasks {
        @JsonProperty
        private List<Task> tasks;
        public List<Task> getTasks() {
            return tasks;
        }
    }
}
