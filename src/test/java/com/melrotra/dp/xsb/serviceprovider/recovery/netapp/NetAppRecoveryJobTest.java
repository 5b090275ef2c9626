package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.NetAppProtectionJobTest;
import com.melrotra.dp.xsb.start.Program;

/** NetApp recovery jobs run by the jobs part from a recovery policy. */
public class NetAppRecoveryJobTest {

    @ClassRule
    public static final Program program = NetAppProtectionJobTest.program;

    static String netappId;
    static String volumeId;
    static String version;

    @BeforeClass
    public static void register() throws Exception {
        NetAppProtectionJobTest.register();
        netappId = NetAppProtectionJobTest.netappId;
    }

    @AfterClass
    public static void stop() {
        NetAppProtectionJobTest.stop();
    }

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

    /** Protects vol1 with a NetApp protection job (as NetAppProtectionJobTest does); returns the volume's version link. */
    private static String protectedVersion(String session) throws Exception {
        if (version == null) {
            NetAppProtectionJobTest.session = session;
            Program.Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
            volumeId = Program.field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");
            String ran = NetAppProtectionJobTest.run("protectforrecovery", NetAppProtectionJobTest.policy("protectforrecovery",
                    "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/volume/" + volumeId + "\",\"resourceType\":\"volume\",\"include\":true}"));
            assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
            version = "http://localhost:8082/api/netapp/" + netappId + "/volume/" + volumeId + "/version/latest?time=0";
        }
        return version;
    }

    private static String source(String version) {
        return "{\"source\":[{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/volume/" + volumeId + "\",\"resourceType\":\"volume\","
                + "\"version\":{\"href\":\"" + version + "\",\"copy\":{\"latestcopyPriority\":\"primary\"}}}],";
    }

    /** The restore loads the volume's snapshot from its version, restores the volume from it on the stand-in and ends completed. */
    @Test
    public void restoreVolumeJob() throws Exception {
        String session = program.signIn();
        Long policy = recoveryPolicy("restorevol", source(protectedVersion(session))
                + "\"subpolicy\":[{\"name\":\"restore\",\"type\":\"RESTORE_VOL\",\"option\":{\"autocleanup\":true}}]}");
        // A directory made after the protection is gone once the volume is restored from its snapshot.
        String files = "/api/netapp/" + netappId + "/volume/" + volumeId + "/file";
        assertTrue(program.request("POST", files + "?action=createdir&path=/afterbackup", session, null).status < 300);
        String ran = program.runJob(session, "restorevol", policy, "COMPLETED|PARTIAL|FAILED|PENDING");
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        assertTrue(ran, ran.contains("Load catalog data: Completed") && ran.contains("Load NetApp data: Completed")
                && ran.contains("Restore volume: Completed"));
        assertTrue(program.request("GET", files + "?action=stat&path=/afterbackup", session, null).status >= 400);
    }

    /** A version of a volume that no protection recorded: the restore fails at its first step. */
    @Test
    public void restoreOfAnUnprotectedVolumeFails() throws Exception {
        String session = program.signIn();
        protectedVersion(session);
        Long policy = recoveryPolicy("restorenone", source("http://localhost:8082/api/netapp/" + netappId + "/volume/no-such-volume/version/latest?time=0")
                + "\"subpolicy\":[{\"name\":\"restore\",\"type\":\"RESTORE_VOL\",\"option\":{}}]}");
        String ran = program.runJob(session, "restorenone", policy, "COMPLETED|PARTIAL|FAILED|PENDING");
        assertTrue(ran, ran.contains("\"status\":\"FAILED\",\"statusDisplayName\"") && ran.contains("Load catalog data: Failed"));
    }

    /**
     * The clone (instant access) makes a volume from the snapshot on the stand-in and mounts it; the session stays
     * pending, holding the clone until its end action (the job started with actionname end_ia_vol), which destroys it.
     */
    @Test
    public void cloneVolumeJobAndCleanup() throws Exception {
        String session = program.signIn();
        Long policy = recoveryPolicy("clonevol", source(protectedVersion(session))
                + "\"subpolicy\":[{\"name\":\"clone\",\"type\":\"IA_VOL\",\"option\":{}}]}");
        String ran = program.runJob(session, "clonevol", policy, "COMPLETED|PARTIAL|FAILED|PENDING");
        assertTrue(ran, ran.contains("\"status\":\"PENDING\",\"statusDisplayName\"") && ran.contains("\"type\":\"Instant access volume\",\"status\":\"COMPLETED\""));
        assertTrue(ran, ran.contains("Create snapshot clone: Completed") && ran.contains("Mount volume share: Completed"));
        String volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null).body;
        assertTrue(volumes, volumes.contains("\"name\":\"clone_"));
        // The end action (the cleanup) destroys the clone.
        String jobId = ran.replaceAll("(?s).*?\"jobId\":\"(\\d+)\".*", "$1");
        Program.Response end = program.request("POST", "/api/endeavour/job/" + jobId + "?action=start", session, "{\"actionname\":\"end_ia_vol\"}");
        assertEquals(end.toString(), 200, end.status);
        for (int i = 0; i < 40 && volumes.contains("\"name\":\"clone_"); i++) {
            Thread.sleep(1000);
            volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null).body;
        }
        assertTrue(volumes, !volumes.contains("\"name\":\"clone_"));
    }

    /**
     * A clone (instant access) mounted over NFS and shared over CIFS, both asked for in its destination (keyed by
     * the source's href): the share is made on the path of the NFS mount, with a single leading slash.
     */
    @Test
    public void cloneVolumeJobSharesTheCloneOverCifs() throws Exception {
        String session = program.signIn();
        String version = protectedVersion(session);
        String href = "http://localhost:8082/api/netapp/" + netappId + "/volume/" + volumeId;
        Long policy = recoveryPolicy("clonecifs", source(version)
                + "\"subpolicy\":[{\"name\":\"clone\",\"type\":\"IA_VOL\",\"option\":{},\"destination\":{"
                + "\"mapNFSShare\":{\"" + href + "\":{\"pathNamePrefix\":\"nfs\"}},"
                + "\"mapCIFSShare\":{\"" + href + "\":{\"shareNamePrefix\":\"cifs\"}}}}]}");
        String ran = program.runJob(session, "clonecifs", policy, "COMPLETED|PARTIAL|FAILED|PENDING");
        assertTrue(ran, ran.contains("\"status\":\"PENDING\",\"statusDisplayName\"") && ran.contains("Mount volume share: Completed"));
        String shares = program.request("GET", "/api/netapp/" + netappId + "/cifsshare", session, null).body;
        // the API shows a share's path below "/vol" ("/vol1" as "/vol/vol1")
        assertTrue(shares, shares.matches("(?s).*\"actualPathname\":\"/vol/nfs_[^\"/]+\",.*\"shareName\":\"cifs_.*"));
        // The end action (the cleanup) destroys the clone.
        String jobId = ran.replaceAll("(?s).*?\"jobId\":\"(\\d+)\".*", "$1");
        Program.Response end = program.request("POST", "/api/endeavour/job/" + jobId + "?action=start", session, "{\"actionname\":\"end_ia_vol\"}");
        assertEquals(end.toString(), 200, end.status);
        String volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null).body;
        for (int i = 0; i < 40 && volumes.contains("\"name\":\"clone_"); i++) {
            Thread.sleep(1000);
            volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null).body;
        }
        assertTrue(volumes, !volumes.contains("\"name\":\"clone_"));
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
