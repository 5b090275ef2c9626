/*
 * Creates a logically deleted script policy and a maintenance job directly through the DAOs, then
 * starts the job over the REST API. It polls the job's sessions until one ends, reads that
 * session's tasks and checks that no logically deleted policy remains. The DAO writes must come
 * before the start request, because the job run reads the policies as they are stored at that
 * time.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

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

/** The maintenance job, stored as MaintenancePolicyCreator stores it, run now through the job API. */
public class MaintenanceJobExecutorTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * Stores a policy under the default tenant, with the same value as type and subtype, and
     * returns the id that the DAO's create gives back. With deleted set to true, the policy
     * appears in the logicalDelete=true listing that the test reads before and after the run.
     */
    private static Long policy(String name, String type, String serviceId, boolean deleted) {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType(type);
        policy.setSubType(type);
        policy.setServiceId(serviceId);
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        policy.setLogicalDelete(deleted);
        return (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
    }

    /**
     * The purge removes the policy and its associations (the association API's stand-in in stubs/).
     */
    @Test
    public void theMaintenanceJobRunNowPurgesADeletedScriptPolicy() throws Exception {
        String session = program.signIn();
        policy("_1_deleted_gone", "script", "serviceprovider.script", true);
        assertTrue(program.request("GET", "/api/endeavour/policy?logicalDelete=true", session, null).body.contains("_1_deleted_gone"));

        EndeavourJobDTO job = new EndeavourJobDTO();
        job.setJobName("Maintenance");
        // The job refers to its own maintenance policy by the policy's id as a string, so this
        // policy is created before the job row.
        job.setPolicyId(policy("Maintenance", "maintenance", MaintenanceProviderConstants.POLICY_TYPE, false).toString());
        job.setType("maintenance");
        job.setSubType("maintenance");
        job.setServiceId(MaintenanceProviderConstants.POLICY_TYPE);
        job.setPolicyName("Maintenance");
        job.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        job.setStatus("IDLE");
        // The job carries a run user context whose name is Program.USER and whose id is looked up
        // through the user service.
        UserContext user = new UserContext();
        user.setName(Program.USER);
        user.setUserId(program.bean(UserServiceInternal.class).get(Program.USER).getId());
        job.setRunUserCtx(user);
        String id = program.bean(EndeavourJobDAO.class).create(job).toString();

        Program.Response run = program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, null);
        assertEquals(run.toString(), 200, run.status);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        Program.Response sessions = null;
        // Polls at most 60 times, one second apart. The loop stops as soon as any session shows
        // COMPLETED, PARTIAL or FAILED; starting from null forces at least one request. If no
        // session ends in time, the last response is kept and the assertion below fails.
        for (int i = 0; i < 60 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        // PARTIAL ends the wait but does not pass this check; only COMPLETED or FAILED appearing
        // somewhere in the body passes.
        assertTrue(sessions.body, sessions.body.matches("(?s).*\"status\":\"(COMPLETED|FAILED)\".*"));
        // The greedy prefix makes this capture the last sessionId in the body: for sessionIds "11"
        // then "12", it yields "12".
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        // the resolve task, then one task a setting's entry (maintenance.taskexecutors): the script policies' clean-up
        String tasks = program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body;
        // Requires a completed Resolve task to appear before a Script task in the task listing.
        assertTrue(tasks, tasks.matches("(?s).*\"type\":\"Resolve\",\"status\":\"COMPLETED\".*\"type\":\"Script\".*"));
        // A total of 0 means the run left no logically deleted policy at all, including the script
        // policy created above.
        assertTrue(program.request("GET", "/api/endeavour/policy?logicalDelete=true", session, null).body.contains("\"total\":0"));
    }
}
