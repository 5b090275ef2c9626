package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;

/** The NetApp file catalog job, run by the jobs part from a file catalog policy. */
public class NetappfileJobTest {

    @ClassRule
    public static final Program program = new Program();

    /** Stored as PolicyStore.create stores it (see JobControllerTest). */
    private static Long catalogPolicy(String name, String spec) {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType("catalog");
        policy.setServiceId(NetappfileServiceProviderConstants.POLICY_TYPE);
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
     * The job starts from HTTP, its Resolve task looks its source volume up in the NetApp API, which does not
     * know it, so the volume is skipped, no volume is catalogued, and the session ends completed.
     */
    @Test
    public void aFileCatalogJobResolvesItsSourcesAndSkipsAVolumeTheNetappApiDoesNotKnow() throws Exception {
        String session = program.signIn();
        String netapp = "http://127.0.0.1:" + program.main().getPort() + "/api/netapp/";
        Long policy = catalogPolicy("filecat", "{\"source\":[{\"href\":\"" + netapp + "1/volume/vol9\",\"id\":\"vol9\","
                + "\"resourceType\":\"volume\",\"include\":true}],\"option\":{\"retention\":\"3\"}}");
        String ran = run(session, "filecat", policy);
        assertTrue(ran, ran.contains("\"serviceId\":\"" + NetappfileServiceProviderConstants.POLICY_TYPE + "\""));
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\"") && ran.contains("\"numTasks\":1"));
        assertTrue(ran, ran.contains("\"type\":\"Resolve\",\"status\":\"COMPLETED\""));
    }
}
