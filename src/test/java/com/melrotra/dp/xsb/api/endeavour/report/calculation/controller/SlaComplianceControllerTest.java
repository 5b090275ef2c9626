/*
 * Builds a small compliance scene over HTTP and the DAOs, then reads the SLA compliance report for
 * file systems, virtual machines and databases. sla creates a storage profile whose sub-policies
 * carry the schedules. protect creates a protection policy over chosen volumes and a job record of
 * it. session records finished job sessions with chosen end times. From these, the report derives
 * each SLA's schedule, RPO and status, and each volume's newest protection and compliance. All
 * times are offsets from the clock read at the test's start, so the expectations hold whenever the
 * test runs.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.start.Program;

/**
 * SLA compliance through /api/endeavour/report/calculation: SLAs (storage profiles) that
 * protection policies put volumes under, judged by the completed sessions of the policies' jobs.
 */
public class SlaComplianceControllerTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * One hour in milliseconds, matching the epoch-millisecond times of the sessions and the
     * report's RPO.
     */
    private static final long HOUR = 3600000L;

    /**
     * Asserts 200 and parses the body as a Jackson tree; path picks the report kind, such as fs,
     * vm or db.
     */
    private static JsonNode get(String session, String path) throws Exception {
        Program.Response response = program.request("GET", "/api/endeavour/report/calculation/compliance/sla/" + path, session, null);
        assertEquals(response.toString(), 200, response.status);
        return new ObjectMapper().readTree(response.body);
    }

    /** An SLA made over the SLA API. */
    private static Long sla(String session, String name, String subPolicies) throws Exception {
        // subPolicies is spliced in as raw text, so callers must pass a valid JSON array.
        Program.Response sla = program.request("POST", "/api/spec/storageprofile", session, "{\"name\":\"" + name + "\",\"type\":\"netapp\","
                + "\"spec\":{\"subpolicy\":" + subPolicies + "}}");
        assertEquals(sla.toString(), 201, sla.status);
        return new ObjectMapper().readTree(sla.body).get("id").asLong();
    }

    /** A protection policy of the volumes under the SLA; and a job of it; returns the job's id. */
    private static String protect(String session, String name, Long sla, String sources) throws Exception {
        // The storageworkflow entry ties the policy to the SLA by id and href, and sources is a
        // comma-joined list of volume objects placed inside the source array.
        Program.Response policy = program.request("POST", "/api/endeavour/policy/", session, "{\"name\":\"" + name + "\",\"type\":\"protection\","
                + "\"serviceId\":\"com.melrotra.dp.xsb.serviceprovider.protection.netapp\",\"spec\":{\"source\":[" + sources + "],"
                + "\"storageworkflow\":[{\"id\":\"" + sla + "\",\"name\":\"" + name + "\",\"type\":\"netapp\",\"href\":"
                + "\"http://localhost:8082/api/spec/storageprofile/" + sla + "\"}],\"option\":{}}}");
        assertEquals(policy.toString(), 201, policy.status);
        // Read as text because the job record takes its policy id as a string.
        String policyId = new ObjectMapper().readTree(policy.body).get("id").asText();
        // stored as the job API stores it: its job executor (the NetApp protection part) is not this part's
        EndeavourJobDTO job = new EndeavourJobDTO();
        job.setName(name);
        job.setPolicyId(policyId);
        job.setServiceId("com.melrotra.dp.xsb.serviceprovider.protection.netapp");
        return String.valueOf(program.bean(EndeavourJobDAO.class).create(job));
    }

    /**
     * The session id is the end time, so the sessions of one job are distinct as long as their end
     * times differ. Each session lasts one minute: start is end minus 60000.
     */
    private static void session(String jobId, String status, long end) {
        JobsessionDTO session = new JobsessionDTO();
        session.setJobId(jobId);
        session.setSessionId(end);
        session.setTaskId(0L);
        session.setStatus(status);
        session.setStart(end - 60000);
        session.setEnd(end);
        program.bean(JobsessionDAO.class).addJobsession(session);
    }

    private static String volume(Long netapp, String id, boolean include) {
        return "{\"href\":\"http://localhost:8082/api/netapp/" + netapp + "/volume/" + id + "\",\"resourceType\":\"volume\",\"include\":" + include
                + ",\"name\":\"" + id + "\",\"id\":\"" + id + "\"}";
    }

    @Test
    public void volumesUnderAnSlaAreJudgedByTheirNewestCompletedProtection() throws Exception {
        String session = program.signIn();
        NetappDTO filer = new NetappDTO();
        filer.setName("filer1");
        // The generated id of this record is placed in each volume href, linking the volumes to
        // it.
        Long netapp = (Long) program.bean(NetappDAO.class).create(filer);
        long now = System.currentTimeMillis();

        // Gold has a daily snapshot sub-policy with frequency 1 and an hourly vault sub-policy
        // with frequency 1.
        Long gold = sla(session, "Gold", "[{\"name\":\"daily\",\"type\":\"SNAPSHOT\",\"trigger\":{\"type\":\"DAILY\",\"frequency\":1}},"
                + "{\"name\":\"vault\",\"type\":\"VAULT\",\"trigger\":{\"type\":\"HOURLY\",\"frequency\":1}}]");
        String job = protect(session, "gold", gold, volume(netapp, "vol1", true) + "," + volume(netapp, "vol2", false));
        // Two completed sessions; the newer one ends at now - 2h.
        session(job, "COMPLETED", now - 3 * HOUR);
        session(job, "COMPLETED", now - 2 * HOUR);
        // a later failed session protects nothing
        session(job, "FAILED", now - HOUR / 2);
        Long silver = sla(session, "Silver", "[{\"name\":\"weekly\",\"type\":\"SNAPSHOT\"}]");
        // The Silver job gets no sessions at all, so its volume has never been protected.
        protect(session, "silver", silver, volume(netapp, "vol3", true));

        JsonNode slas = get(session, "fs").get("slas");
        assertEquals(slas.toString(), 2, slas.size());
        JsonNode first = slas.get(0);
        assertEquals("Gold", first.get("name").asText());
        JsonNode backup = first.get("subPolicies").get("backup");
        assertEquals(backup.toString(), "DAILY", backup.get("schedule").asText());
        // A DAILY trigger of frequency 1 gives an RPO of 24 × 3,600,000 = 86,400,000 ms.
        assertEquals(24 * HOUR, backup.get("rpo").asLong());
        assertEquals("ACTIVE", backup.get("status").asText());
        assertFalse(first.get("subPolicies").has("replication"));
        // the excluded volume is not under the SLA
        assertEquals(1, first.get("filesystems").size());
        JsonNode vol1 = first.get("filesystems").get(0);
        assertEquals("vol1", vol1.get("name").asText());
        assertEquals("NETAPP", vol1.get("fsType").asText());
        // The newest completed end is now - 2h. The failed session at now - 30 min is ignored, and
        // the completed one at now - 3h is older.
        assertEquals(now - 2 * HOUR, vol1.get("lastProtection").get("backup").asLong());
        // within a day, not within an hour
        assertTrue(vol1.toString(), vol1.get("compliance").get("backup").asBoolean());
        assertFalse(vol1.toString(), vol1.get("compliance").get("archive").asBoolean());

        // a sub-policy without a schedule is disabled, and a volume never protected is out of compliance
        JsonNode second = slas.get(1);
        assertEquals("DISABLED", second.get("subPolicies").get("backup").get("status").asText());
        JsonNode vol3 = second.get("filesystems").get(0);
        // Passes whether lastProtection is missing altogether or lacks a backup entry.
        assertFalse(vol3.has("lastProtection") && vol3.get("lastProtection").has("backup"));
        assertFalse(vol3.toString(), vol3.get("compliance").get("backup").asBoolean());

        // the volumes are no virtual machines or databases
        assertEquals(0, get(session, "vm").get("slas").size());
        assertEquals(0, get(session, "db").get("slas").size());
    }
}
