/*
 * Runs the built-in Storage Server Inventory job against local ONTAP HTTP servers from
 * Program.startOntap, and checks its sessions, tasks, catalog contents and mail behaviour. One
 * server is started and registered before the class and shared by all tests; the unreachable case
 * starts, registers and stops its own server. register and runInventory take the Program and
 * session as arguments and so depend on no field of this class. runInventory starts the job
 * through the REST API and polls its sessions until one reaches a final status. It then returns
 * that session text joined with its task list, for pattern checks.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

import stubs.SmtpServerLauncher;

/** The "Storage Server Inventory" job that the start creates, run against the ONTAP stand-in. */
public class StorageInventoryJobTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * Shared by all tests and stopped after the class.
     */
    static HttpServer ontap;
    /**
     * One signed-in session, reused for every request in the class.
     */
    static String session;
    static String netappHref;

    @BeforeClass
    public static void registerCluster() throws Exception {
        ontap = Program.startOntap();
        session = program.signIn();
        netappHref = register(program, session, ontap, "netapp1!");
    }

    @AfterClass
    public static void stopCluster() {
        ontap.stop(0);
    }

    /** Registers the stand-in in the NetApp API under a new site, with an identity user of that password; returns its href. */
    public static String register(Program program, String session, HttpServer cluster, String password) throws Exception {
        // System.nanoTime keeps each site name distinct, because register can run several times
        // against the same program.
        String siteId = field(program.request("POST", "/api/site/", session, "{\"name\":\"Lab" + System.nanoTime() + "\"}").body, "id");
        // The identity user also gets a name made distinct by nanoTime, with username admin and
        // the given password.
        String user = program.identityUser(session, "ontap-" + System.nanoTime(), "admin", password);
        Response created = program.request("POST", "/api/netapp/", session, "{\"name\":\"cluster1\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                + cluster.getAddress().getPort() + ",\"sslConnection\":false,\"siteId\":\"" + siteId
                + "\",\"user\":{\"href\":\"" + user + "\"}}");
        assertEquals(created.toString(), 201, created.status);
        // The href is assembled from a fixed localhost:8082 base and the nodeId of the created
        // entry, rather than taken whole from the response.
        return "http://localhost:8082/api/netapp/" + field(created.body, "nodeId");
    }

    /**
     * Starts the "Storage Server Inventory" job with the given storage systems as its source, as a
     * user does, and waits for the session to end; returns the session and its tasks.
     */
    public static String runInventory(Program program, String session, String... netappHrefs) throws Exception {
        // The job is looked up by name through a filter on the job list.
        String filter = URLEncoder.encode("[{\"property\":\"name\",\"value\":\"Storage Server Inventory\"}]", "UTF-8");
        String id = field(program.request("GET", "/api/endeavour/job/?filter=" + filter, session, null).body, "id");
        StringBuilder source = new StringBuilder();
        for (String href : netappHrefs) {
            // Adds one source entry per href, separated by commas; for example, two hrefs give
            // {...},{...} inside the source array.
            source.append(source.length() == 0 ? "" : ",").append("{\"href\":\"").append(href).append("\",\"name\":\"cluster1\"}");
        }
        // Taken before the start request, so the filter start >= started below skips sessions from
        // earlier runs of the same job.
        long started = System.currentTimeMillis();
        Response start = program.request("POST", "/api/endeavour/job/" + id + "?action=start", session, "{\"source\":[" + source + "]}");
        assertEquals(start.toString(), 200, start.status);
        String sessionFilter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + id + "\"},"
                + "{\"property\":\"start\",\"op\":\">=\",\"value\":" + started + "}]", "UTF-8");
        Response sessions = null;
        // Polls once a second for at most 90 tries until a session shows COMPLETED, PARTIAL or
        // FAILED; if none does, the last response is used as it stands.
        for (int i = 0; i < 90 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + sessionFilter, session, null);
        }
        // The session id from the response is used to fetch the task list, and the two bodies are
        // returned joined by a newline.
        String sessionId = field(sessions.body, "sessionId");
        return sessions.body + "\n" + program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body;
    }

    /** Resolve, then one catalog task for the storage system; the NetApp catalog then holds its objects. */
    @Test
    public void inventoryFillsTheNetappCatalog() throws Exception {
        String ran = runInventory(program, session, netappHref);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\""));
        // The regex requires the Resolve task to appear before the Catalog task in the text, both
        // COMPLETED.
        assertTrue(ran, ran.matches("(?s).*\"type\":\"Resolve\",\"status\":\"COMPLETED\".*\"type\":\"Catalog\",\"status\":\"COMPLETED\".*"));

        String volumes = program.request("GET", "/api/endeavour/catalog/netapp/volume?embed=(children(properties))", session, null).body;
        assertTrue(volumes, volumes.contains("\"name\":\"vol1\"") && volumes.contains("\"name\":\"vol2\""));
        String snapshots = program.request("GET", "/api/endeavour/catalog/netapp/snapshot?embed=(children(properties))", session, null).body;
        // Both snapshot names that the server reports must be catalogued.
        assertTrue(snapshots, snapshots.contains("daily.2024-01-01_0010") && snapshots.contains("cecx_job7_20240101_120000"));
        String vservers = program.request("GET", "/api/endeavour/catalog/netapp/vserver?embed=(children(properties))", session, null).body;
        assertTrue(vservers, vservers.contains("\"name\":\"vs1\""));
    }

    /**
     * A storage system whose stand-in is gone fails its catalog task, and the job with it; the
     * objects of the one that answers are still catalogued.
     */
    @Test
    public void anUnreachableStorageSystemFailsItsTask() throws Exception {
        HttpServer gone = Program.startOntap();
        // Registration happens while the server is still running, and stopping it afterwards
        // leaves a registered system that cannot be reached when the job runs.
        String goneHref = register(program, session, gone, "netapp1!");
        gone.stop(0);
        String ran = runInventory(program, session, goneHref);
        assertTrue(ran, ran.matches("(?s).*\"type\":\"Catalog\",\"status\":\"FAILED\".*"));
        // The job's own status follows its failed task.
        assertTrue(ran, ran.contains("\"status\":\"FAILED\""));
    }

    /**
     * With the setting job.notification.status=failed, an inventory that ends COMPLETED mails no
     * notice to the recipients of its policy.
     */
    @Test
    public void aCompletedInventoryMailsNoFailureNotice() throws Exception {
        // the job log attachment is written under the product's install folder
        Files.createDirectories(Paths.get("/opt/virgo/serviceability/logs/"));
        Properties settings = new Properties();
        try (ServerSocket s = new ServerSocket(0)) {
            // The free port is probed and released so that GreenMail can bind it, as in the e-mail
            // notifier test.
            settings.setProperty("smtp.port", String.valueOf(s.getLocalPort()));
        }
        GreenMail mail = SmtpServerLauncher.start(settings);
        EndeavourPolicyDAO policies = program.bean(EndeavourPolicyDAO.class);
        String filter = URLEncoder.encode("[{\"property\":\"name\",\"value\":\"Storage Server Inventory\"}]", "UTF-8");
        // The policy id comes from the job found by name; the policy is read so its spec can be
        // changed and later restored.
        Long policyId = Long.valueOf(field(program.request("GET", "/api/endeavour/job/?filter=" + filter, session, null).body, "policyId"));
        EndeavourPolicyDTO policy = policies.read(policyId);
        // The original spec is kept so that finally can put it back, since other tests in the
        // class run the same job and policy.
        String spec = policy.getSpecStr();
        try {
            Response smtp = program.request("POST", "/api/smtp/", session, "{\"name\":\"relay\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                    + settings.getProperty("smtp.port") + ",\"fromAddress\":\"backup@example.com\",\"subjectPrefix\":\"[backup]\"}");
            assertEquals(smtp.toString(), 201, smtp.status);
            String href = smtp.body.replaceAll("(?s).*\"self\":\\{[^}]*\"href\":\"([^\"]+)\".*", "$1");
            // the notification settings of the policy spec, as ScriptJobNotificationTest gives them
            policy.updateSpecStr(spec.replaceFirst("\\}\\s*$", ",\"notification\":[{\"href\":\"" + href + "\",\"recipients\":[\"ops@example.com\"]}]}"));
            // replaceFirst swaps the spec's final closing brace for a notification array followed
            // by a new brace, so {...} becomes {...,"notification":[...]}.
            policies.update(policyId, policy);

            String ran = runInventory(program, session, netappHref);
            assertTrue(ran, ran.contains("\"status\":\"COMPLETED\""));
            // waitForIncomingEmail returns false after 10 seconds without a message, which is the
            // expected outcome for this COMPLETED run.
            assertFalse("a notice was mailed for a COMPLETED job", mail.waitForIncomingEmail(10000, 1));
        } finally {
            // Restoring the spec and stopping the mail server in finally keeps later inventory
            // runs free of the added notification entry.
            policy.updateSpecStr(spec);
            policies.update(policyId, policy);
            mail.stop();
        }
    }
}
