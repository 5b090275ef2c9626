/*
 * Runs a NetApp protection job that snapshots vol1, then deletes the job and its policy, which
 * leaves a logically deleted policy and the job's sessions behind. It then starts the existing
 * Maintenance job and checks that the policy and those sessions are gone. The ONTAP server,
 * sign-in session and NetApp registration are shared class state, set up once before the test and
 * stopped after it. The run helper drives both jobs: it starts a job, waits for a new finished
 * session and returns the listing together with that session's tasks.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

/** The "Maintenance" job's NetApp protection clean-up (ProtectionCleanupImpl) after a NetApp protection job, against the ONTAP stand-in. */
public class NetAppProtectionCleanupTest {

    @ClassRule
    public static final Program program = new Program();

    static HttpServer ontap;
    static String session;
    static String netappId;

    @BeforeClass
    public static void register() throws Exception {
        ontap = Program.startOntap();
        session = program.signIn();
        netappId = program.registerOntap(session, ontap, false);
    }

    @AfterClass
    public static void stop() {
        ontap.stop(0);
    }

    /**
     * The greedy prefix takes the last "id" in the body, so for a list response this is the last
     * entry's id.
     */
    static String id(Response created) {
        return created.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
    }

    /** Starts the job now (its action: a protection job's is its SLA's id) and waits for its next session to end; returns the job's sessions and that session's tasks. */
    static String run(String jobId, String action) throws Exception {
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + jobId + "\"}]", "UTF-8");
        // Splitting on the sessionId key yields one more piece than there are sessions: two
        // existing sessions give 3.
        int before = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null).body.split("\"sessionId\"").length;
        Response started = program.request("POST", "/api/endeavour/job/" + jobId + "?action=start", session, "{\"actionname\":\"" + action + "\"}");
        assertEquals(started.toString(), 200, started.status);
        Response sessions = null;
        // Waits up to 120 seconds. Splitting on a finished status also yields count plus one, so
        // the loop stops once finished sessions outnumber the sessions that existed before the
        // start: with 2 before, it stops at 3 finished.
        for (int i = 0; i < 120 && (sessions == null || sessions.body.split("\"status\":\"(COMPLETED|PARTIAL|FAILED)\",\"statusDisplayName\"").length <= before); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        // Takes the last sessionId in the listing, and that session's tasks are appended to the
        // result.
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        // Callers search the combined string, so a status check and a task-type check can both run
        // against this one return value.
        return sessions.body + "\n" + program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body;
    }

    /**
     * A NetApp job snapshots its volume; the job and its policy are deleted; the "Maintenance" job's NetApp
     * clean-up (ProtectionCleanupImpl) then removes the deleted policy's job sessions and purges the policy.
     */
    @Test
    public void maintenancePurgesADeletedNetAppPolicyAndItsSessions() throws Exception {
        Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
        // Cuts the listing at vol1's name so that the volumeId lookup reads from vol1's entry
        // onward.
        String volumeId = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");
        Response sla = program.request("POST", "/api/spec/storageprofile", session, "{\"name\":\"expirevol1-sla\",\"type\":\"netapp\","
                + "\"spec\":{\"subpolicy\":[{\"name\":\"daily\","
                + "\"type\":\"SNAPSHOT\",\"spec\":{\"source\":{\"primarysource\":true},\"option\":{\"retention\":{\"age\":7}}}}],\"option\":{}}}");
        assertEquals(sla.toString(), 201, sla.status);
        String slaId = field(sla.body, "id");
        // The policy's source is vol1 by its href, and its storage workflow names the SLA by id
        // and by href.
        Response policy = program.request("POST", "/api/endeavour/policy/", session, "{\"name\":\"expirevol1\",\"type\":\"protection\","
                + "\"serviceId\":\"com.melrotra.dp.xsb.serviceprovider.protection.netapp\",\"spec\":{\"source\":[{\"href\":\"http://localhost:8082/api/netapp/"
                + netappId + "/volume/" + volumeId + "\",\"resourceType\":\"volume\",\"include\":true}],\"storageworkflow\":[{\"id\":\"" + slaId + "\",\"name\":\"Gold\","
                + "\"type\":\"netapp\",\"href\":\"http://localhost:8082/api/spec/storageprofile/" + slaId + "\",\"trigger\":{}}],\"option\":{}}}");
        assertEquals(policy.toString(), 201, policy.status);
        Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"expirevol1\",\"policyId\":\"" + id(policy) + "\"}");
        assertEquals(job.toString(), 201, job.status);
        // The protection job's action is the SLA id, as run's start body requires.
        String ran = run(id(job), slaId);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));

        // The job is deleted before its policy; both deletes must answer 204.
        assertEquals(204, program.request("DELETE", "/api/endeavour/job/" + id(job), session, null).status);
        assertEquals(204, program.request("DELETE", "/api/endeavour/policy/" + id(policy), session, null).status);
        // After deletion the policy stays listed as logically deleted, under its name with the
        // prefix _deleted_.
        assertTrue(program.request("GET", "/api/endeavour/policy?logicalDelete=true", session, null).body.contains("_deleted_expirevol1"));
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id(job) + "\"}]", "UTF-8");
        // The deleted job's sessions still exist here, so their absence at the end can only come
        // from the Maintenance run.
        assertTrue(program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null).body.contains("\"sessionId\""));
        // Finds the Maintenance job by name and starts it with action "1"; id() takes the last id
        // in the filtered job list.
        String cleaned = run(id(program.request("GET", "/api/endeavour/job/?filter="
                + URLEncoder.encode("[{\"property\":\"name\",\"value\":\"Maintenance\"}]", "UTF-8"), session, null)), "1");
        assertTrue(cleaned, cleaned.matches("(?s).*\"type\":\"NetApp\",\"status\":\"COMPLETED\".*"));

        // The purge leaves no logically deleted policy, and the sessions of the deleted job's id
        // are gone.
        assertTrue(program.request("GET", "/api/endeavour/policy?logicalDelete=true", session, null).body.contains("\"total\":0"));
        String sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null).body;
        assertTrue(sessions, !sessions.contains("\"sessionId\""));
    }
}
