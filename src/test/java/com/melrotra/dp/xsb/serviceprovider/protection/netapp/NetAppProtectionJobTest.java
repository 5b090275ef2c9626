package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

/** NetApp protection jobs run by the jobs part from a protection policy and its SLA, against the ONTAP stand-in. */
public class NetAppProtectionJobTest {

    @ClassRule
    public static final Program program = new Program();

    public static HttpServer ontap;
    public static String session;
    public static String netappId;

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

    /** An identity user (the account a storage system is registered with), as its href. */
    static String identity(String username, String password) throws Exception {
        return program.identityUser(session, username + "-" + System.nanoTime(), username, password);
    }

    static int count(String body, String regex) {
        int n = 0;
        for (Matcher m = Pattern.compile(regex).matcher(body); m.find(); n++) {
        }
        return n;
    }

    /** An SLA (a storage profile: its sub policies) over the SLA API, and a protection policy of the sources under it. */
    public static String policy(String name, String source) throws Exception {
        return keeping(name, source, "{\"age\":7}");
    }

    /** An SLA of a daily snapshot of that retention and a protection policy of the source under it. */
    static String keeping(String name, String source, String retention) throws Exception {
        return policy(name, source, "{\"name\":\"daily\",\"type\":\"SNAPSHOT\","
                + "\"spec\":{\"source\":{\"primarysource\":true},\"option\":{\"retention\":" + retention + "}}}");
    }

    static final Map<String, String> slas = new HashMap<>();

    /** An SLA of these sub policies (a JSON list's items) and a protection policy of the source under it. */
    static String policy(String name, String source, String subpolicies) throws Exception {
        Response sla = program.request("POST", "/api/spec/storageprofile", session, "{\"name\":\"" + name + "-sla\",\"type\":\"netapp\","
                + "\"spec\":{\"subpolicy\":[" + subpolicies + "],\"option\":{}}}");
        assertEquals(sla.toString(), 201, sla.status);
        slas.put(name, sla.body);
        return protect(name, source, field(sla.body, "id"));
    }

    /** The id the SLA API gave the first sub policy of the SLA made for that policy. */
    static String subpolicyId(String name) throws Exception {
        return new ObjectMapper().readTree(slas.get(name)).at("/spec/subpolicy/0/id").asText();
    }

    /** A protection policy of the source under the SLA of that id, which its storage workflow names by its href. */
    static String protect(String name, String source, String slaId) throws Exception {
        return protect(name, source, slaId, "");
    }

    /** The same, with these further fields of the policy (a JSON object's members, each after a comma). */
    static String protect(String name, String source, String slaId, String more) throws Exception {
        Response policy = program.request("POST", "/api/endeavour/policy/", session, "{\"name\":\"" + name + "\",\"type\":\"protection\","
                + "\"serviceId\":\"" + ProtectionServiceProviderConstants.POLICY_TYPE + "\",\"spec\":{\"source\":[" + source + "],"
                + "\"storageworkflow\":[{\"id\":\"" + slaId + "\",\"name\":\"Gold\",\"type\":\"netapp\","
                + "\"href\":\"http://localhost:8082/api/spec/storageprofile/" + slaId + "\",\"trigger\":{}}],\"option\":{}}" + more + "}");
        assertEquals(policy.toString(), 201, policy.status);
        String policyId = policy.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        slaOf.put(policyId, slaId);
        return policyId;
    }

    /** Creates a job of the policy, runs it now, waits for its session to end; returns the session, its tasks and its log. */
    public static String run(String name, String policyId) throws Exception {
        Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"" + name + "\",\"policyId\":\"" + policyId + "\"}");
        assertEquals(job.toString(), 201, job.status);
        jobs.put(name, job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1"));
        slaOf.put(name, slaOf.get(policyId));
        return runAgain(name);
    }

    static final Map<String, String> jobs = new HashMap<>();
    /** The SLA of a policy and of a job, by the policy's id and the job's name: a run of the job names it as its action. */
    static final Map<String, String> slaOf = new HashMap<>();

    /** Runs the job of that name now again, waits for its session to end; returns the session, its tasks and its log. */
    static String runAgain(String name) throws Exception {
        String id = jobs.get(name);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"}]", "UTF-8");
        String before = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null).body;
        int runs = count(before, "\"sessionId\":\"(\\d+)\"");
        Response started = program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, "{\"actionname\":\"" + slaOf.get(name) + "\"}");
        assertEquals(started.toString(), 200, started.status);
        Response sessions = null;
        for (int i = 0; i < 180 && (sessions == null
                || count(sessions.body, "\"status\":\"(COMPLETED|PARTIAL|FAILED)\",\"statusDisplayName\"") <= runs); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = null;
        for (Matcher m = Pattern.compile("\"sessionId\":\"(\\d+)\"").matcher(sessions.body); m.find() && sessionId == null; ) {
            sessionId = before.contains("\"sessionId\":\"" + m.group(1) + "\"") ? null : m.group(1);
        }
        String logFilter = URLEncoder.encode("[{\"property\":\"jobsessionId\",\"value\":\"" + sessionId + "\",\"op\":\"=\"}]", "UTF-8");
        // The job log comes through the message queue: wait for its last line.
        Response log = null;
        for (int i = 0; i < 30 && (log == null || !log.body.contains("END_POLICY_JOB")); i++) {
            Thread.sleep(1000);
            log = program.request("GET", "/api/endeavour/log/job?pageSize=500&filter=" + logFilter, session, null);
        }
        return sessions.body + "\n" + program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body
                + "\n" + log.body;
    }

    /**
     * The job resolves the policy's volume, a source that carries its name and id as a volume list gives them, to its
     * vserver on the registered system, snapshots it alone on the stand-in and ends completed, its tasks and log readable.
     */
    @Test
    public void protectionJobSnapshotsTheVolume() throws Exception {
        Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
        String volumeId = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");
        String vol2 = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol2\"")), "volumeId");
        String ran = run("protectvol1", policy("protectvol1", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/volume/"
                + volumeId + "\",\"name\":\"vol1\",\"id\":\"" + volumeId + "\",\"resourceType\":\"volume\",\"include\":true}"));
        assertTrue(ran, ran.contains("\"jobName\":\"protectvol1\"") && ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        assertTrue(ran, ran.contains("\"type\":\"Resolve\",\"status\":\"COMPLETED\"")
                && ran.contains("\"type\":\"Snapshot(vs1@cluster1)\",\"status\":\"COMPLETED\"") && ran.contains("END_POLICY_JOB"));
        Response snapshots = program.request("GET", "/api/netapp/" + netappId + "/volume/" + volumeId + "/snapshot", session, null);
        // The snapshot is named after the SLA's sub policy id.
        assertTrue(snapshots.body, snapshots.body.matches("(?s).*\"name\":\"[^\"]*_" + subpolicyId("protectvol1") + "_[^\"]*\".*"));
        // vol2, in the same vserver, is not in the policy.
        snapshots = program.request("GET", "/api/netapp/" + netappId + "/volume/" + vol2 + "/snapshot", session, null);
        assertTrue(snapshots.body, snapshots.status == 200 && !snapshots.body.contains("_" + subpolicyId("protectvol1") + "_"));
    }

    /** A volume named by its href below its vserver is protected alone, not the other volumes of that vserver. */
    @Test
    public void aVolumeNamedBelowItsVserverIsProtectedAlone() throws Exception {
        Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
        String volumeId = volumes.body.replaceAll("(?s).*\"volumeId\":\"([^\"]+)\",\"name\":\"vol1\".*", "$1");
        Response vservers = program.request("GET", "/api/netapp/" + netappId + "/vserver", session, null);
        String vs1 = field(vservers.body.substring(vservers.body.indexOf("\"name\":\"vs1\"")), "id");
        String ran = run("protectvsvol1", policy("protectvsvol1", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/vserver/"
                + vs1 + "/volume/" + volumeId + "\",\"id\":\"" + volumeId + "\",\"resourceType\":\"volume\",\"include\":true}"));
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        // The recovery catalog records the volumes that the session protected: vol1, not vol2 of the same vserver.
        String sessionId = ran.replaceAll("(?s).*?\"sessionId\":\"(\\d+)\".*", "$1");
        String filter = URLEncoder.encode("[{\"property\":\"sessionId\",\"op\":\"=\",\"value\":" + sessionId + "}]", "UTF-8");
        Response protectedVolumes = program.request("GET", "/api/endeavour/catalog/recovery/netappvolume?filter=" + filter
                + "&embed=(children(properties))", session, null);
        assertTrue(protectedVolumes.toString(), protectedVolumes.body.contains("\"name\":\"vol1\"") && !protectedVolumes.body.contains("\"name\":\"vol2\""));
    }

    /**
     * A policy's pre-guest script, registered over the script API, runs over SSH on the script server registered over
     * the script server API (an SSH server on this machine) before the snapshot, its arguments last; its output is in the job log.
     */
    @Test
    public void thePreGuestScriptRunsOnTheScriptServer() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, s) -> "scripts".equals(user) && "Scr1pt-pw".equals(password));
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        sshd.start();
        try {
            Response server = program.request("POST", "/api/scriptserver", session, "{\"name\":\"ss1\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                    + sshd.getPort() + ",\"osType\":\"linux\",\"osuser\":{\"href\":\"" + identity("scripts", "Scr1pt-pw") + "\"}}");
            Response script = program.request("POST", "/api/script?name=quiesce.sh", session, "#!/bin/sh\nfor a; do last=$a; done\necho \"quiesced for $last\"\n");
            assertEquals(script.toString(), 201, script.status);
            Response sla = program.request("POST", "/api/spec/storageprofile", session, "{\"name\":\"guarded-sla\",\"type\":\"netapp\",\"spec\":"
                    + "{\"subpolicy\":[{\"name\":\"daily\",\"type\":\"SNAPSHOT\",\"spec\":{\"source\":{\"primarysource\":true},\"option\":{}}}]}}");
            String ran = run("guarded", protect("guarded", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId
                    + "\",\"resourceType\":\"netapp\",\"include\":true}", field(sla.body, "id"), ",\"script\":{\"preGuest\":{\"appserver\":"
                    + "{\"href\":\"http://localhost:8082/api/scriptserver/" + field(server.body, "id") + "\"},\"script\":{\"href\":"
                    + "\"http://localhost:8082/api/script/" + field(script.body, "id") + "\",\"args\":[\"nightly\"]}}}"));
            assertTrue(ran, ran.contains("\"type\":\"Execute (Script)\",\"status\":\"COMPLETED\"") && ran.contains("quiesced for nightly"));
        } finally {
            sshd.stop();
        }
    }

    /** A daily snapshot sub policy and a mirror of it after it to that destination target. */
    static String snapshotAndMirror(String target) {
        return "{\"name\":\"daily\",\"type\":\"SNAPSHOT\",\"spec\":{\"source\":{\"primarysource\":true},"
                + "\"option\":{\"retention\":{\"age\":7}}}},{\"name\":\"mirror\",\"type\":\"MIRROR\",\"spec\":{\"source\":"
                + "{\"name\":\"daily\"},\"destination\":{\"target\":" + target + "},\"option\":{\"trigger\":{\"type\":\"event\","
                + "\"properties\":{\"type\":\"runafterparent\"}}}}}";
    }

    /**
     * An SLA with a mirror after its snapshot: the replication task makes the destination volume in vs2, the
     * snapmirror relation from the volume, transfers the snapshots and records the replica; the session ends completed.
     */
    @Test
    public void mirrorSubPolicyReplicatesTheVolume() throws Exception {
        Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
        String volumeId = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");
        Response vservers = program.request("GET", "/api/netapp/" + netappId + "/vserver", session, null);
        String vs2 = field(vservers.body.substring(vservers.body.indexOf("\"name\":\"vs2\"")), "id");
        String ran = run("mirrorvol1", policy("mirrorvol1", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/volume/"
                + volumeId + "\",\"resourceType\":\"volume\",\"include\":true}", snapshotAndMirror("{\"href\":\"http://localhost:8082/api/netapp/"
                + netappId + "/vserver/" + vs2 + "\",\"resourceType\":\"vserver\",\"id\":\"" + vs2 + "\"}")));
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\"") && ran.contains("\"type\":\"MIRROR(") && ran.contains("END_REPLICATION_TASK"));
        Response mirrors = program.request("GET", "/api/netapp/" + netappId + "/snapmirror", session, null);
        assertTrue(mirrors.body, mirrors.body.contains("\"state\":\"snapmirrored\"") && mirrors.body.contains("\"destinationVServer\":\"vs2\""));
    }

    /** A mirror from a cluster's volume must go to a vserver: to the system itself the step fails, and the session ends partial. */
    @Test
    public void mirrorToASystemInsteadOfAVserverIsRefused() throws Exception {
        Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
        String volumeId = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");
        String ran = run("mirrortonode", policy("mirrortonode", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/volume/"
                + volumeId + "\",\"resourceType\":\"volume\",\"include\":true}", snapshotAndMirror("{\"href\":\"http://localhost:8082/api/netapp/"
                + netappId + "\",\"resourceType\":\"netapp\",\"id\":\"" + netappId + "\"}")));
        assertTrue(ran, ran.contains("\"status\":\"PARTIAL\",\"statusDisplayName\"") && ran.matches("(?s).*\"type\":\"MIRROR\\([^\"]*\",\"status\":\"FAILED\".*"));
    }

    /** A volume that the system does not hold: nothing is snapshotted, and the session ends failed. */
    @Test
    public void protectionOfAMissingVolumeFails() throws Exception {
        String ran = run("protectmissing", policy("protectmissing", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId
                + "/volume/no-such-volume\",\"resourceType\":\"volume\",\"include\":true}"));
        assertTrue(ran, ran.contains("\"jobName\":\"protectmissing\"") && ran.contains("\"status\":\"PARTIAL\",\"statusDisplayName\""));
    }

    /** A job of a policy whose storage workflow names an SLA that the SLA API does not hold: the executor cannot read it, the job is refused. */
    @Test
    public void aJobOfAPolicyUnderAMissingSlaIsRefused() throws Exception {
        String policyId = protect("nosla", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "\",\"resourceType\":\"netapp\",\"include\":true}", "999999");
        Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"nosla\",\"policyId\":\"" + policyId + "\"}");
        assertTrue(job.toString(), job.status == 400 && job.body.contains("\"id\":\"JobExecutorAccessException\""));
    }

    /** A registered system that no longer answers: its volumes cannot be listed, and the session ends failed. */
    @Test
    public void protectionOfAnUnreachableSystemFails() throws Exception {
        HttpServer other = Program.startOntap();
        Response site = program.request("POST", "/api/site/", session, "{\"name\":\"Lab2\"}");
        Response created = program.request("POST", "/api/netapp/", session, "{\"name\":\"cluster2\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                + other.getAddress().getPort() + ",\"sslConnection\":false,\"siteId\":\"" + field(site.body, "id") + "\",\"user\":{\"href\":\""
                + identity("admin", "netapp1!") + "\"}}");
        assertEquals(created.toString(), 201, created.status);
        String id = field(created.body, "nodeId");
        other.stop(0);
        String ran = run("protectgone", policy("protectgone", "{\"href\":\"http://localhost:8082/api/netapp/" + id
                + "\",\"resourceType\":\"netapp\",\"include\":true}"));
        assertTrue(ran, ran.contains("\"jobName\":\"protectgone\"") && ran.contains("\"status\":\"FAILED\",\"statusDisplayName\""));
    }

    /** An SLA that keeps one snapshot: the second run removes the first run's snapshot from the storage system. */
    @Test
    public void secondRunRemovesTheSnapshotsBeyondTheRetention() throws Exception {
        Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
        String volumeId = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");
        String policy = keeping("keepone", "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/volume/" + volumeId
                + "\",\"resourceType\":\"volume\",\"include\":true}", "{\"numsnapshots\":1}");
        String first = run("keepone", policy);
        assertTrue(first, first.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        String snapshots = program.request("GET", "/api/netapp/" + netappId + "/volume/" + volumeId + "/snapshot", session, null).body;
        Matcher m = Pattern.compile("\"name\":\"([^\"]*_" + subpolicyId("keepone") + "_[^\"]*)\"").matcher(snapshots);
        assertTrue(snapshots, m.find());
        String firstSnapshot = m.group(1);
        Thread.sleep(1000);
        String second = runAgain("keepone");
        assertTrue(second, second.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        snapshots = program.request("GET", "/api/netapp/" + netappId + "/volume/" + volumeId + "/snapshot", session, null).body;
        m = Pattern.compile("\"name\":\"([^\"]*_" + subpolicyId("keepone") + "_[^\"]*)\"").matcher(snapshots);
        assertTrue(snapshots, m.find() && !m.group(1).equals(firstSnapshot) && !m.find());
    }
}
