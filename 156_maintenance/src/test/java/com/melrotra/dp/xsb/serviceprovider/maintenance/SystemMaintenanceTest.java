package com.melrotra.dp.xsb.serviceprovider.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.LogCollectionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.LogCollectionDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;
import com.melrotra.dp.xsb.start.Program;

/** The maintenance job's system task, run now through the job API: it expires old log collections. */
public class SystemMaintenanceTest {

    @ClassRule
    public static final Program program = new Program();

    private static LogCollectionDTO collection(String id, Long completed) {
        LogCollectionDTO dto = new LogCollectionDTO();
        dto.setCollectionId(id);
        dto.setState(completed == null ? LogCollectionDTO.State.RUNNING : LogCollectionDTO.State.COMPLETED);
        dto.setCompletedTimestamp(completed);
        return program.bean(LogCollectionDAO.class).save(dto);
    }

    /** A collection completed before the job log retention (31 days) goes; a newer and an unfinished one stay. */
    @Test
    public void theSystemTaskExpiresLogCollectionsOlderThanTheRetention() throws Exception {
        String session = program.signIn();
        LogCollectionDAO collections = program.bean(LogCollectionDAO.class);
        collection("old", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
        collection("recent", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        collection("running", null);

        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName("Maintenance");
        policy.setType("maintenance");
        policy.setSubType("maintenance");
        policy.setServiceId(MaintenanceProviderConstants.POLICY_TYPE);
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        EndeavourJobDTO job = new EndeavourJobDTO();
        job.setJobName("Maintenance");
        job.setPolicyId(program.bean(EndeavourPolicyDAO.class).create(policy).toString());
        job.setType("maintenance");
        job.setSubType("maintenance");
        job.setServiceId(MaintenanceProviderConstants.POLICY_TYPE);
        job.setPolicyName("Maintenance");
        job.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        job.setStatus("IDLE");
        UserContext user = new UserContext();
        user.setName(Program.USER);
        user.setUserId(program.bean(UserServiceInternal.class).get(Program.USER).getId());
        job.setRunUserCtx(user);
        String id = program.bean(EndeavourJobDAO.class).create(job).toString();

        Program.Response run = program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, null);
        assertEquals(run.toString(), 200, run.status);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        Program.Response sessions = null;
        for (int i = 0; i < 60 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        String tasks = program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body;
        assertTrue(tasks, tasks.contains("\"type\":\"System\""));
        assertFalse(collections.findByCollectionId("old").isPresent());
        assertTrue(collections.findByCollectionId("recent").isPresent());
        assertTrue(collections.findByCollectionId("running").isPresent());
    }
}
