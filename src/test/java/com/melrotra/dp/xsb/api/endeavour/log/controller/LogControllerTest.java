/*
 * Tests the job log and the audit log. Job log lines are not produced by running jobs. Instead,
 * jobLog builds a logback event whose MDC names a job session and hands it to LogQueueListener as
 * a QueueMessage, the same entry point a queued log line uses. jobsession and user build
 * URL-encoded filter parameters. One session, signed in before any test and kept in a static
 * field, is shared by all tests. The rights test creates its own user and job-session row
 * directly.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.LoggingEventVO;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import org.slf4j.LoggerFactory;

import com.melrotra.dp.xsb.commons.encryption.PasswordEncoder;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.log.impl.LogQueueListener;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** Job logs as they come from the log queue, and the audit log that every API request adds to. */
public class LogControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String LOG = "/api/endeavour/log/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    /** A job's log line as it arrives from the log queue. */
    private static void jobLog(long jobsessionId, String message) {
        // LoggerFactory returns the slf4j interface; the cast to logback's Logger is what the
        // LoggingEvent constructor needs. There is no throwable and there are no arguments.
        LoggingEvent event = new LoggingEvent(null, (Logger) LoggerFactory.getLogger("com.melrotra.dp.xsb.executor.Job"), Level.INFO, message, null, null);
        // These MDC values tie the line to a job session and mark it as a job log line; the
        // session id is given as a string.
        event.setMDCPropertyMap(Map.of("JOBSESSIONID", String.valueOf(jobsessionId), "LOGCLASS", "JOB", "LOGLEVEL", "0"));
        // LoggingEventVO.build makes the serializable copy of the event that is carried in the
        // queue message.
        program.bean(LogQueueListener.class).receiveQueueMessage(new QueueMessage("log", null, LoggingEventVO.build(event)));
    }

    private static String jobsession(long id) {
        // The "=" op makes this an exact match on the session id.
        return "filter=" + URLEncoder.encode("[{\"property\":\"jobsessionId\",\"value\":\"" + id + "\",\"op\":\"=\"}]", StandardCharsets.UTF_8);
    }

    @Test
    public void jobLogsAreFilteredPagedAndDownloaded() throws Exception {
        // Three lines for session 7 and one for session 8, so the filter has to drop the fourth.
        jobLog(7, "first step");
        jobLog(7, "second step");
        jobLog(7, "third step");
        jobLog(8, "other job");

        Response page = program.request("GET", LOG + "job?pageSize=2&pageStartIndex=0&" + jobsession(7), session, null);
        assertEquals(page.toString(), 200, page.status);
        assertTrue(page.body, page.body.contains("\"total\":3") && !page.body.contains("other job"));
        // Counts occurrences of "message":" by splitting: n matches give n+1 pieces. The page of
        // size 2 must show 2 lines while the total stays 3.
        assertEquals(page.body, 2, page.body.split("\"message\":\"").length - 1);

        Response csv = program.request("GET", LOG + "job/download/csv?jobsessionId=7&" + jobsession(7), session, null);
        assertEquals(csv.toString(), 200, csv.status);
        // The download returns all three lines of the session, not just the page, and none of
        // session 8's.
        assertTrue(csv.body, csv.body.contains("first step") && csv.body.contains("third step") && !csv.body.contains("other job"));
    }

    @Test
    public void jobLogsFilteredByTaskWithoutSession() throws Exception {
        // Filters by task alone, with no session filter; only the 200 status is checked.
        String task = URLEncoder.encode("[{\"property\":\"jobsessionTaskId\",\"value\":\"1\",\"op\":\"=\"}]", StandardCharsets.UTF_8);
        Response page = program.request("GET", LOG + "job?filter=" + task, session, null);
        assertEquals(page.toString(), 200, page.status);
    }

    @Test
    public void everyRequestLeavesAnAuditEntry() throws Exception {
        // The notification need not exist: the test only needs the DELETE request to be logged to
        // the audit.
        program.request("DELETE", "/api/endeavour/notification/6b1ffb12c4100b25a19f7770", session, null);
        Response audit = program.request("GET", LOG + "audit", session, null);
        assertEquals(audit.toString(), 200, audit.status);
        assertTrue(audit.body, audit.body.contains(Program.USER) && audit.body.contains("DELETE"));

        Response csv = program.request("GET", LOG + "audit/download/csv", session, null);
        assertEquals(csv.toString(), 200, csv.status);
        assertTrue(csv.body, csv.body.contains(Program.USER));
    }

    /** A name pattern in the audit filter is matched against the users that the user API lists. */
    @Test
    public void auditFilteredByUserNamesThatTheUserApiLists() throws Exception {
        // a policy with a spec: its association calls are audited under the native administrator
        Response policy = program.request("POST", "/api/endeavour/policy/", session, "{\"name\":\"audited\",\"type\":\"catalog\","
                + "\"serviceId\":\"com.melrotra.dp.xsb.serviceprovider.catalog.netapp\",\"spec\":{\"storageworkflow\":[{\"id\":\"1\",\"name\":\"Gold\"}]}}");
        // Creating the policy must succeed, since its audited calls are what the admin filter
        // below has to find.
        assertEquals(policy.toString(), 201, policy.status);

        // "adm*" must match admin's entries only, and "test*" must match the program user's
        // entries only.
        Response admin = program.request("GET", LOG + "audit?" + user("adm*"), session, null);
        assertEquals(admin.toString(), 200, admin.status);
        assertTrue(admin.body, admin.body.contains("\"user\":\"admin\"") && !admin.body.contains("\"user\":\"" + Program.USER));
        Response tester = program.request("GET", LOG + "audit?" + user("test*"), session, null);
        assertTrue(tester.body, tester.body.contains("\"user\":\"" + Program.USER) && !tester.body.contains("\"user\":\"admin\""));
    }

    private static String user(String pattern) {
        // The IN op takes a list of values; here the list has one pattern.
        return "filter=" + URLEncoder.encode("[{\"property\":\"user\",\"op\":\"IN\",\"value\":[\"" + pattern + "\"]}]", StandardCharsets.UTF_8);
    }

    /** A user without rights on a job session's policy does not delete that session's job log. */
    @Test
    public void aUserWithoutRightsOnTheSessionDoesNotDeleteItsLog() throws Exception {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setId(9L);
        policy.setServiceId("com.melrotra.dp.xsb.serviceprovider.protection.netapp");
        JobsessionDTO jobsession = new JobsessionDTO();
        jobsession.setJobId("9");
        jobsession.setSessionId(9L);
        jobsession.setTaskId(0L);
        // Session 9 carries a policy snapshot with id 9, which the new user has no rights on.
        jobsession.setPolicySnapshot(policy);
        program.bean(JobsessionDAO.class).addJobsession(jobsession);
        jobLog(9, "kept step");

        UserDTO user = new UserDTO();
        user.setName("norights");
        user.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        user.setUserType(UserDTO.UserType.NATIVE_USER);
        // The stored password is the encoded form; authenticate below is given the plain one.
        user.setUserPassword(PasswordEncoder.encodePassword(Program.PASSWORD));
        program.bean(UserServiceInternal.class).add(user);
        // The new user's own session id is used for the refused request.
        String other = program.bean(AuthService.class).authenticate("norights", Program.PASSWORD).getID();

        Response refused = program.request("DELETE", LOG + "job/jobsession/9", other, null);
        assertEquals(refused.toString(), 403, refused.status);
        // After the 403, the main session still finds the line, so nothing was deleted.
        assertTrue(program.request("GET", LOG + "job?" + jobsession(9), session, null).body.contains("kept step"));
    }

    @Test
    public void refusedOrUnknownRequestsGetErrors() throws Exception {
        // A missing session gives 401, an unknown log id gives 404, and a POST without a name
        // gives 400. The pdf download only has to fail with some status of 400 or above.
        assertEquals(401, program.request("GET", LOG + "job", null, null).status);
        assertEquals(404, program.request("GET", LOG + "job/6b1ffb12c4100b25a19f7770", session, null).status);
        assertEquals(400, program.request("POST", LOG + "job", session, "{\"message\":\"no name\"}").status);
        assertFalse(program.request("GET", LOG + "audit/download/pdf", session, null).status < 400);
    }
}
