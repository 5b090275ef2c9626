/*
 * Checks job-session endpoints where there is nothing to find. One case is a job built with
 * JobControllerTest.scriptJob that was never started. The others are a session id and a
 * task-statistics path that match nothing. Each error is expected to come back with its status and
 * the exception's name in the body.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.api.endeavour.job.controller.JobControllerTest;
import com.melrotra.dp.xsb.start.Program;

/** Job sessions through the program's start. */
public class JobsessionControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String SESSIONS = "/api/endeavour/jobsession/";

    @Test
    public void aJobThatNeverRanHasNoSessionsAndAnUnknownSessionCannotBeCancelled() throws Exception {
        String session = program.signIn();
        String job = JobControllerTest.scriptJob(program, "idle");
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + job + "\"}]", "UTF-8");
        Program.Response list = program.request("GET", SESSIONS + "?filter=" + filter, session, null);
        assertEquals(list.toString(), 200, list.status);
        // A job with no sessions gives 200 with an empty list and total 0, not 404.
        assertTrue(list.body, list.body.contains("\"sessions\":[]") && list.body.contains("\"total\":0"));
        Program.Response cancel = program.request("POST", SESSIONS + "424242?action=cancel", session, null);
        assertEquals(cancel.toString(), 404, cancel.status);
        assertTrue(cancel.body, cancel.body.contains("JobsessionDoesNotExistException"));
    }

    @Test
    public void statisticsOfAnUnknownTaskAreNotFound() throws Exception {
        // The path names a session and then a task id; the session is one expected not to exist.
        Program.Response stats = program.request("GET", SESSIONS + "statistics/424242/taskid/1", program.signIn(), null);
        assertEquals(stats.toString(), 404, stats.status);
        assertTrue(stats.body, stats.body.contains("JobsessionTaskDoesNotExistException"));
    }
}
