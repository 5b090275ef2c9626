/*
 * Exercises the job API end to end on script policies. Policies and jobs are built either directly
 * through the DAOs (scriptPolicy, scriptJob) or over HTTP. They are then started, held, released,
 * cancelled and deleted through requests. runNow chains the steps a run needs: create the job,
 * start it, poll the job-session list until a final status appears, then fetch that session's
 * tasks. The tests check the returned JSON as text, with substring and regex matches. The commands
 * really execute, so tests point them at temp files and check those files to prove a command did
 * or did not run. scriptPolicy and scriptJob are public so other test classes can build jobs on
 * their own program.
 */
package com.melrotra.dp.xsb.api.endeavour.job.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;
import com.melrotra.dp.xsb.start.Program;

/** The job API through the program's start, on jobs made from a script policy. */
public class JobControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String JOB = "/api/endeavour/job/";

    /**
     * A script policy stored as PolicyStore.create stores it (without its association step).
     */
    public static Long scriptPolicy(Program program, String name) {
        // The default command list has one command that only echoes. It suits tests that need a
        // valid policy but never check its output.
        return scriptPolicy(program, name, "{\"desc\":\"greet\",\"data\":\"echo hello\"}");
    }

    /** A script policy whose commands (JSON objects of desc and data) run in order and stop at the first failure. */
    static Long scriptPolicy(Program program, String name, String commands) {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType("script");
        policy.setServiceId("serviceprovider.script");
        // The commands are spliced into the array as given, so callers pass comma-separated JSON
        // objects. For example "{a},{b}" becomes "[{a},{b}]". The two options are what the
        // failing-command test relies on.
        policy.setSpecStr("{\"commands\":[" + commands + "],\"option\":{\"runScriptsInOrder\":true,\"stopExecOnFailure\":true}}");
        policy.setSpecType("JSON");
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        // The DAO's create result is cast to Long; it is the policy id that jobs and the job API
        // refer to.
        return (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
    }

    /** A job of a script policy stored as EndeavourJobManagerImpl.addJob stores it. */
    public static String scriptJob(Program program, String name) {
        EndeavourJobDTO job = new EndeavourJobDTO();
        job.setJobName(name);
        // Each call creates a fresh policy with the job's name, so two calls with the same name
        // give two separate policies.
        job.setPolicyId(scriptPolicy(program, name).toString());
        job.setType("script");
        job.setServiceId("serviceprovider.script");
        job.setPolicyName(name);
        job.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        // Jobs start IDLE, the state the hold/release test expects a released job to return to.
        job.setStatus("IDLE");
        UserContext user = new UserContext();
        user.setName(Program.USER);
        // The run user is the program's signed-in user, with its id looked up through the user
        // service.
        user.setUserId(program.bean(UserServiceInternal.class).get(Program.USER).getId());
        job.setRunUserCtx(user);
        // The new id is returned as a string so it can be appended to URLs.
        return program.bean(EndeavourJobDAO.class).create(job).toString();
    }

    /**
     * Creates a job of the policy, runs it now and waits for its job session to end; returns the session
     * (first line) and its tasks (second line).
     */
    private static String runNow(String session, String name, Long policyId) throws Exception {
        Program.Response job = program.request("POST", JOB, session, "{\"name\":\"" + name + "\",\"policyId\":\"" + policyId + "\"}");
        assertEquals(job.toString(), 201, job.status);
        // The greedy leading .* makes this keep the last "id":"digits" in the body. (?s) lets .*
        // cross line breaks. If nothing matches, replaceAll returns the body unchanged.
        String id = job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        Program.Response run = program.request("POST", JOB + id + "?action=start", session, null);
        assertEquals(run.toString(), 200, run.status);
        // The filter JSON is URL-encoded so its brackets and quotes survive the query string.
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        Program.Response sessions = null;
        // Polls once a second, at most 60 times, until the list shows COMPLETED, PARTIAL or
        // FAILED. After 60 tries the last response is used anyway and the caller's assertions
        // decide.
        for (int i = 0; i < 60 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        // The session list and the task list are returned joined by a newline, so callers can
        // search both at once.
        return sessions.body + "\n" + program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body;
    }

    @Test
    public void aJobIsCreatedFromAScriptPolicyAndRunNowToAJobSession() throws Exception {
        // Only the directory is created; the file "greet" appears only if the command's redirect
        // runs.
        Path out = Files.createTempDirectory("script").resolve("greet");
        String session = program.signIn();
        String ran = runNow(session, "runnow",
                scriptPolicy(program, "runnow", "{\"desc\":\"greet\",\"data\":\"echo hello > " + out + "\"}"));
        // Requires COMPLETED and no FAILED anywhere in the session or task text.
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\"") && !ran.contains("\"status\":\"FAILED\""));
        // The task records the command's desc as its tag and exit code 0.
        assertTrue(ran, ran.contains("\"type\":\"Execute (Script)\"") && ran.contains("\"properties\":{\"tag\":\"greet\",\"Exit Code\":0}"));
        assertEquals("hello", Files.readString(out).trim());
        // the job's log lines reach the job log through the log queue
        String filter = URLEncoder.encode("[{\"property\":\"jobsessionId\",\"value\":\""
                + ran.replaceAll("(?s).*?\"sessionId\":\"(\\d+)\".*", "$1") + "\",\"op\":\"=\"}]", "UTF-8");
        Program.Response log = null;
        // Log lines arrive asynchronously, so this polls every half second, up to 20 times, while
        // the total is still 0.
        for (int i = 0; i < 20 && (log == null || log.body.contains("\"total\":0")); i++) {
            Thread.sleep(500);
            log = program.request("GET", "/api/endeavour/log/job?filter=" + filter, session, null);
        }
        assertTrue(log.body, log.status == 200 && !log.body.contains("\"total\":0") && log.body.contains("\"messageName\""));
    }

    /** In order with stop-on-failure: a command's exit code fails its task and the job, and the next command does not run. */
    @Test
    public void aFailingScriptCommandFailsTheJobAndStopsTheCommandsAfterIt() throws Exception {
        // A path that only the second command would create.
        Path after = Files.createTempDirectory("script").resolve("after");
        String ran = runNow(program.signIn(), "failing", scriptPolicy(program, "failing",
                "{\"desc\":\"fail\",\"data\":\"exit 3\"},{\"desc\":\"after\",\"data\":\"touch " + after + "\"}"));
        assertTrue(ran, ran.contains("\"status\":\"FAILED\"") && ran.contains("\"properties\":{\"tag\":\"fail\",\"Exit Code\":3}"));
        // No task tagged "after" and no file: stop-on-failure kept the second command from running
        // at all.
        assertTrue(ran, !ran.contains("\"tag\":\"after\"") && !Files.exists(after));
    }

    @Test
    public void aRunningJobSessionIsCancelled() throws Exception {
        String session = program.signIn();
        Program.Response job = program.request("POST", JOB, session,
                "{\"name\":\"long\",\"policyId\":\"" + scriptPolicy(program, "long", "{\"desc\":\"wait\",\"data\":\"sleep 20\"}") + "\"}");
        String id = job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        assertEquals(200, program.request("POST", JOB + id + "?action=start", session, null).status);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        Program.Response sessions = null;
        // Waits up to 10 seconds for the session to reach RUNNING before cancelling.
        for (int i = 0; i < 20 && (sessions == null || !sessions.body.contains("\"status\":\"RUNNING\"")); i++) {
            Thread.sleep(500);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        Program.Response cancel = program.request("POST", "/api/endeavour/jobsession/" + sessionId + "?action=cancel", session, "{}");
        assertEquals(cancel.toString(), 200, cancel.status);
        // The condition is tested on the latest list, so polling (at most 30 seconds) goes on only
        // while the session is still RUNNING or CANCELLING.
        for (int i = 0; i < 60 && sessions.body.matches("(?s).*\"status\":\"(RUNNING|CANCELLING)\".*"); i++) {
            Thread.sleep(500);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        assertTrue(sessions.body, sessions.body.contains("\"status\":\"CANCELLED\""));
    }

    @Test
    public void aJobIsListedReadHeldAndReleasedAndAHeldJobDoesNotStart() throws IOException {
        String session = program.signIn();
        // The job is stored through the DAO, so it has never run.
        String job = scriptJob(program, "nightly");
        Program.Response list = program.request("GET", JOB, session, null);
        assertTrue(list.body, list.status == 200 && list.body.contains("\"name\":\"nightly\""));
        Program.Response held = program.request("POST", JOB + job + "?action=hold", session, null);
        assertEquals(held.toString(), 200, held.status);
        assertTrue(held.body, held.body.contains("\"status\":\"HELD\""));
        Program.Response start = program.request("POST", JOB + job + "?action=start", session, null);
        // Starting a held job is refused; only the exception name in the body is checked, not the
        // status.
        assertTrue(start.body, start.body.contains("JobNotAllowToStartInSuspendedStateException"));
        Program.Response released = program.request("POST", JOB + job + "?action=release", session, null);
        assertTrue(released.body, released.body.contains("\"status\":\"IDLE\""));
        Program.Response stats = program.request("GET", JOB + "stats", session, null);
        // The greedy pattern takes the last "total":digits in the stats body. The check then
        // requires the idle count to equal it; for example, total 3 needs "idle":3.
        String total = stats.body.replaceAll("(?s).*\"total\":(\\d+).*", "$1");
        assertTrue(stats.body, !"0".equals(total) && stats.body.contains("\"idle\":" + total));
        // Delete answers 204, and after that the job reads as 404.
        assertEquals(204, program.request("DELETE", JOB + job, session, null).status);
        assertEquals(404, program.request("GET", JOB + job, session, null).status);
        // An id expected to match no job gets 404, with the exception's name in the body.
        Program.Response unknown = program.request("GET", JOB + "424242", session, null);
        assertEquals(unknown.toString(), 404, unknown.status);
        assertTrue(unknown.body, unknown.body.contains("JobDoesNotExistException"));
    }

    /** The list's own link, followed, lists what the list did, with a percent sign in the filter. */
    @Test
    public void theListLinkKeepsAPercentSignInTheFilter() throws Exception {
        String session = program.signIn();
        // The name contains a percent sign, which URLEncoder turns into %25 in the filter.
        scriptJob(program, "50% done");
        String filter = URLEncoder.encode("[{\"property\":\"name\",\"value\":\"50% done\"}]", "UTF-8");
        Program.Response list = program.request("GET", JOB + "?filter=" + filter, session, null);
        assertTrue(list.body, list.body.contains("\"name\":\"50% done\""));
        // Takes the path and query of the first link into /api/endeavour/job? from the list body,
        // dropping scheme and host, so it can be requested again. Following it only finds the job
        // if the link kept the percent sign encoded.
        String self = list.body.replaceAll("(?s).*?\"href\":\"http://[^/]+(/api/endeavour/job\\?[^\"]*)\".*", "$1");
        Program.Response followed = program.request("GET", self, session, null);
        assertTrue(followed.body, followed.body.contains("\"name\":\"50% done\""));
    }

    /** A job whose policy was removed is still deleted. */
    @Test
    public void aJobWhosePolicyIsGoneIsDeleted() throws IOException {
        String session = program.signIn();
        String job = scriptJob(program, "orphaned");
        // Reads the job through its DAO to get the policy id, then deletes that policy directly,
        // leaving the job pointing at a policy that is gone.
        program.bean(EndeavourPolicyDAO.class).delete(Long.valueOf(program.bean(EndeavourJobDAO.class).read(Long.valueOf(job)).getPolicyId()));
        Program.Response deleted = program.request("DELETE", JOB + job, session, null);
        assertEquals(deleted.toString(), 204, deleted.status);
        assertEquals(404, program.request("GET", JOB + job, session, null).status);
    }
}
