package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.api.netapp.util.NetappProviderSelector;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotChangedException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileFactory;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/** The NetApp file catalog job, run by the jobs part from a file catalog policy, against the ONTAP stand-in. */
public class NetappfileJobTest {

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

    /** A policy source of the volume of that name, by its href and id in the NetApp API. */
    static String volume(String name) throws Exception {
        String volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null).body;
        String id = volumes.replaceAll("(?s).*\"volumeId\":\"([^\"]+)\",\"name\":\"" + name + "\".*", "$1");
        return "{\"href\":\"http://localhost:8082/api/netapp/" + netappId + "/volume/" + id + "\",\"id\":\"" + id
                + "\",\"resourceType\":\"volume\",\"include\":true}";
    }

    /** A file catalog policy of these sources and these options (retention, ...), made over the policy API; its id. */
    static Long policy(String name, String options, String... sources) throws Exception {
        Response policy = program.request("POST", "/api/endeavour/policy/", session, "{\"name\":\"" + name + "\",\"type\":\"catalog\","
                + "\"serviceId\":\"" + NetappfileServiceProviderConstants.POLICY_TYPE + "\",\"spec\":{\"source\":["
                + String.join(",", sources) + "],\"option\":{" + options + "}}}");
        assertEquals(policy.toString(), 201, policy.status);
        return Long.valueOf(policy.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1"));
    }

    /** The files that the NetApp file catalog holds from that job session, with their properties. */
    static String files(String sessionId) throws Exception {
        String filter = URLEncoder.encode("[{\"property\":\"sessionId\",\"op\":\"=\",\"value\":" + sessionId + "}]", "UTF-8");
        return program.request("GET", "/api/endeavour/catalog/netapp/file?filter=" + filter + "&embed=(children(properties))", session, null).body;
    }

    static String sessionId(String ran) {
        return ran.replaceAll("(?s).*?\"sessionId\":\"(\\d+)\".*", "$1");
    }

    /**
     * Resolve, Discover and one catalog task a volume complete; the catalog holds vol1's files as the snapdiff of
     * the snapshot the task takes lists them, and the search API finds them by name once the session is indexed.
     */
    @Test
    public void aFileCatalogJobCataloguesTheFilesOfTwoVolumes() throws Exception {
        String ran = program.runJob(session, "filecat", policy("filecat", "\"retention\":\"3\"", volume("vol1"), volume("vol3")), "COMPLETED|PARTIAL|FAILED");
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\"") && ran.contains("\"numTasks\":4"));
        assertTrue(ran, ran.matches("(?s).*\"type\":\"Catalog \\(Volume\\)\",\"status\":\"COMPLETED\".*\"type\":\"Catalog \\(Volume\\)\",\"status\":\"COMPLETED\".*"));
        String files = files(sessionId(ran));
        assertTrue(files, files.matches("(?s).*\"name\":\"readme.txt\",[^}]*\"mTime\":\\d+,[^}]*\"fType\":\"FILE\",[^}]*\"size\":16,[^}]*\"volume\":\"vol1\",[^}]*\"pPath\":\"/docs\".*"));
        assertTrue(files, files.contains("\"name\":\"notes.txt\"") && files.contains("\"name\":\"docs\""));

        String filter = URLEncoder.encode("[{\"property\":\"catalogProvider\",\"op\":\"=\",\"value\":\"netapp\"},{\"property\":\"documentType\","
                + "\"op\":\"=\",\"value\":\"file\"},{\"property\":\"name\",\"op\":\"=\",\"value\":\"readme.txt\"},{\"property\":\"catalogTime\","
                + "\"op\":\"=\",\"value\":\"" + sessionId(ran) + "\"}]", "UTF-8");
        Response found = null;
        for (int i = 0; i < 60 && (found == null || !found.body.contains("\"hits\":1")); i++) {
            Thread.sleep(1000);
            found = program.request("GET", "/api/endeavour/search/?filter=" + filter, session, null);
        }
        assertTrue(found.toString(), found.body.contains("\"hits\":1") && found.body.contains("\"name\":\"readme.txt\""));

        // the canned report FilesByCategory (1001) reads the files that the job catalogued
        Response run = program.request("POST", "/api/endeavour/report/1001?action=run", session, "{\"paramValues\": {}}");
        String task = run.body.replaceAll("(?s).*\"location\":\"[^\"]*(/api/[^\"]+)\".*", "$1");
        Response done = null;
        for (int i = 0; i < 120 && (done == null || done.body.contains("\"status\":\"RUNNING\"")); i++) {
            Thread.sleep(500);
            done = program.request("GET", task, session, null);
        }
        String instance = done.body.replaceAll("(?s).*\"result\":\"[^\"]*/([^/\"]+)\".*", "$1");
        Response html = program.request("GET", "/api/endeavour/report/reportinstance/" + instance + "/view/html", session, null);
        assertTrue(html.toString(), html.body.contains("readme.txt") && html.body.contains("notes.txt"));
    }

    /** The generic traversal walks the snapshot's directories through the NetApp provider, on the storage system's port. */
    @Test
    public void theGenericTraversalWalksTheDirectories() throws Exception {
        String ran = program.runJob(session, "walk", policy("walk", "\"retention\":\"3\",\"traversalMethod\":\"generic\"", volume("vol1")),
                "COMPLETED|PARTIAL|FAILED");
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\""));
        String files = files(sessionId(ran));
        assertTrue(files, files.matches("(?s).*\"name\":\"readme.txt\",[^}]*\"size\":16,[^}]*\"pPath\":\"/docs\".*"));
    }

    /** The generic traversal records each file's permissions as the storage system lists them for that file. */
    @Test
    public void theGenericTraversalKeepsEachFilesPermissions() throws Exception {
        String ran = program.runJob(session, "walkperm", policy("walkperm", "\"retention\":\"3\",\"traversalMethod\":\"generic\"", volume("vol1")),
                "COMPLETED|PARTIAL|FAILED");
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\""));
        String files = files(sessionId(ran));
        assertTrue(files, files.matches("(?s).*\"name\":\"readme.txt\",[^}]*\"attr\":644,.*")
                && files.matches("(?s).*\"name\":\"docs\",[^}]*\"attr\":755,.*"));
    }

    /** A second run of a policy that keeps one run: the catalog then holds the second run's files only. */
    @Test
    public void aSecondRunKeepsTheRunsThatTheRetentionSays() throws Exception {
        String first = program.runJob(session, "keepone", policy("keepone", "\"retention\":\"1\"", volume("vol1")), "COMPLETED|PARTIAL|FAILED");
        assertTrue(first, first.contains("\"status\":\"COMPLETED\"") && files(sessionId(first)).contains("\"name\":\"readme.txt\""));
        String jobId = field(first, "jobId");
        assertEquals(200, program.request("POST", "/api/endeavour/job/" + jobId + "?action=start", session, null).status);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + jobId + "\"}]", "UTF-8");
        String sessions = "";
        for (int i = 0; i < 90 && !sessions.matches("(?s)(.*\"status\":\"COMPLETED\"){2}.*"); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null).body;
        }
        String second = sessions.replaceAll("(?s).*\"sessionId\":\"(?!" + sessionId(first) + ")(\\d+)\".*", "$1");
        assertTrue(files(second), files(second).contains("\"name\":\"readme.txt\""));
        assertTrue(files(sessionId(first)), files(sessionId(first)).contains("\"children\":[]"));
    }

    /**
     * A volume of the policy that the storage system no longer holds: the NetApp API no longer knows it, so Resolve
     * skips it (a SKIP_MISSING_VOLUME warning in the log), the other volume is catalogued and the session ends completed.
     */
    @Test
    public void aVolumeTheStorageSystemNoLongerHoldsIsSkipped() throws Exception {
        Long policy = policy("gonevol", "\"retention\":\"3\"", volume("vol1"), volume("vol2"));
        NaServer storage = new NaServer("127.0.0.1", 1, 31);
        storage.setPort(ontap.getAddress().getPort());
        storage.setAdminUser("admin", "netapp1!");
        for (String api : new String[] { "volume-offline", "volume-destroy" }) {
            NaElement call = new NaElement(api);
            call.addNewChild("name", "vol2");
            storage.invokeElem(call);
        }
        String ran = program.runJob(session, "gonevol", policy, "COMPLETED|PARTIAL|FAILED");
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\"") && ran.contains("\"numTasks\":3"));
        assertTrue(ran, ran.contains("\"type\":\"Catalog (Volume)\",\"status\":\"COMPLETED\""));
    }

    /** A snapshot of a snapdiff deleted while its changes are paged: the next page fails, and the diff is not given as done. */
    @Test
    public void aSnapshotDeletedWhileItsDiffIsPagedFailsTheDiff() throws Exception {
        NaServer storage = new NaServer("127.0.0.1", 1, 31);
        storage.setPort(ontap.getAddress().getPort());
        storage.setAdminUser("admin", "netapp1!");
        NaElement create = new NaElement("snapshot-create");
        create.addNewChild("volume", "vol1");
        create.addNewChild("snapshot", "paged");
        storage.invokeElem(create);
        NetappSessionReq req = new NetappSessionReq();
        req.setHost("127.0.0.1");
        req.setUser("admin");
        req.setPassword("netapp1!");
        req.setOptions(Map.of("NO_SSL", "true", "PORT_NUMBER", String.valueOf(ontap.getAddress().getPort())));
        NetappFileCtx ctx = new NetappFileCtx();
        ctx.setSession(program.bean(NetappProviderSelector.class).getONTAP().CreateSession(req));
        ctx.setVolume("vol1");
        ctx.setRecentSnapshot("paged");
        NetappFilesProvider snapdiff = program.bean(NetappFileFactory.class).getProvider(NetappFileFactory.FileImplementation.NETAPP_FILEPROV_SNAPDIFF);
        snapdiff.setContext(ctx);
        assertTrue(snapdiff.getFiles().length > 0);
        NaElement delete = new NaElement("snapshot-delete");
        delete.addNewChild("volume", "vol1");
        delete.addNewChild("snapshot", "paged");
        storage.invokeElem(delete);
        assertThrows(NetappSnapshotChangedException.class, snapdiff::getFiles);
        assertTrue(snapdiff.getPercentDone() < 100);
    }
}
