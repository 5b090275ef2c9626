package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;

/** NetApp recovery jobs run by the jobs part from a recovery policy. */
public class NetAppRecoveryJobTest {

    @ClassRule
    public static final Program program = new Program();

    /** Stored as PolicyStore.create stores it (see JobControllerTest). */
    private static Long recoveryPolicy(String name, String spec) {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType("recovery");
        policy.setServiceId(RecoveryServiceProviderConstants.POLICY_TYPE);
        policy.setSpecStr(spec);
        policy.setSpecType("JSON");
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        return (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
    }

    /** Creates a job of the policy, starts it, waits for its session to end; returns the session, its tasks and its log. */
    private static String run(String session, String name, Long policyId) throws Exception {
        Program.Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"" + name + "\",\"policyId\":\"" + policyId + "\"}");
        assertEquals(job.toString(), 201, job.status);
        String id = job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        assertEquals(200, program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, null).status);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        Program.Response sessions = null;
        for (int i = 0; i < 90 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        String logFilter = URLEncoder.encode("[{\"property\":\"jobsessionId\",\"value\":\"" + sessionId + "\",\"op\":\"=\"}]", "UTF-8");
        Thread.sleep(3000);
        return sessions.body + "\n" + program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body
                + "\n" + program.request("GET", "/api/endeavour/log/job?pageSize=500&filter=" + logFilter, session, null).body;
    }

    /**
     * The restore runs from the job's start through the resolve task into the restore task, whose first step
     * loads the volume and its recovery point from the version href of the policy; the NetApp catalog API
     * (011_netapp) serves no versions below an object (that path answers only OPTIONS), so the step fails on its
     * 405 and the session ends failed.
     */
    @Test
    public void restoreVolumeJobRunsUntilTheCatalogLookup() throws Exception {
        String session = program.signIn();
        String catalog = "http://127.0.0.1:" + program.main().getPort() + "/api/endeavour/catalog/netapp/volume/";
        Long policy = recoveryPolicy("restorevol", "{\"source\":[{\"href\":\"" + catalog + "vol1\",\"resourceType\":\"volume\","
                + "\"version\":{\"href\":\"" + catalog + "vol1/version/latest\",\"copy\":{\"latestcopyPriority\":\"primary\"}}}],"
                + "\"subpolicy\":[{\"name\":\"restore\",\"type\":\"RESTORE_VOL\",\"option\":{\"autocleanup\":true}}]}");
        String ran = run(session, "restorevol", policy);
        assertTrue(ran, ran.contains("\"status\":\"FAILED\"") && ran.contains("\"results\":\"Session result restore volume startfailed\""));
        assertTrue(ran, ran.matches("(?s).*\"type\":\"Resolve\",\"status\":\"COMPLETED\".*\"type\":\"Restore volume\",\"status\":\"FAILED\".*"));
        assertTrue(ran, ran.contains("Resolved policy to (RESTORE_VOL)") && ran.contains("Load catalog data: Loading source")
                && ran.contains("REST call failed: MethodNotAllowed: 405") && ran.contains("Load catalog data: Failed"));
    }

    /** A job of a policy whose subpolicy type is none of the recovery types is refused when it is created. */
    @Test
    public void jobOfPolicyWithUnknownTypeIsRefused() throws Exception {
        String session = program.signIn();
        Long policy = recoveryPolicy("badtype", "{\"source\":[{\"href\":\"http://127.0.0.1/v\",\"resourceType\":\"volume\","
                + "\"version\":{\"href\":\"http://127.0.0.1/v/version/latest\"}}],\"subpolicy\":[{\"type\":\"RESTORE_LUN\"}]}");
        Program.Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"badtype\",\"policyId\":\"" + policy + "\"}");
        assertEquals(job.toString(), 400, job.status);
        assertTrue(job.body, job.body.contains("JobExecutorAccessException"));
    }
}
