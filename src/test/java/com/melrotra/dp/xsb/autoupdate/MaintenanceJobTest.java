/*
 * Signs in over HTTP, finds the Maintenance job by a name filter, starts it, then polls its
 * sessions until one reaches an end status and requires that status to be COMPLETED.
 */
package com.melrotra.dp.xsb.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;

/**
 * The "Maintenance" job that the auto-update's policy step makes at the start: it runs as the native
 * administrator that an install puts in the store (user 1000).
 */
public class MaintenanceJobTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void theMaintenanceJobOfTheStartRunsToItsEndWhenStartedOverHttp() throws Exception {
        String session = program.signIn();
        String byName = URLEncoder.encode("[{\"property\":\"name\",\"value\":\"Maintenance\"}]", StandardCharsets.UTF_8);
        Program.Response jobs = program.request("GET", "/api/endeavour/job?filter=" + byName, session, null);
        assertEquals(jobs.toString(), 200, jobs.status);
        // The regex keeps the first quoted numeric "id" in the body; if nothing matches,
        // replaceAll returns the whole body unchanged.
        String id = jobs.body.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");

        Program.Response run = program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, null);
        assertEquals(run.toString(), 200, run.status);
        String byJob = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", StandardCharsets.UTF_8);
        Program.Response sessions = null;
        // Up to 60 polls one second apart, ending early once a session shows COMPLETED, PARTIAL or
        // FAILED; the assert below then fails on PARTIAL or FAILED.
        for (int i = 0; i < 60 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + byJob, session, null);
        }
        assertTrue(sessions.body, sessions.body.contains("\"status\":\"COMPLETED\""));
    }
}
