/*
 * Registers Hyper-V servers with the program over HTTP and drives their VMs, disks, networks,
 * snapshots and discovery against local hosts started by HypervServerLauncher. registerTheHost
 * starts two hosts on free ports, signs in once, creates a default site and registers HV-ONE. It
 * keeps the session and that server's path in static fields used by every test. The second host
 * serves only the register, update and delete cycle. Tests change shared host state, so each reads
 * ids fresh through helpers that match them in the JSON with regular expressions.
 */
package com.melrotra.dp.xsb.api.hyperv.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

import stubs.HypervServerLauncher;

/**
 * Hyper-V servers over HTTP against the Hyper-V stand-in's WS-Management service: registration
 * (which signs in to the host), VMs, virtual disks, networks and snapshots.
 */
public class HypervControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/hyperv/";
    /**
     * Started once for the class and stopped in stopHosts, together with secondHost.
     */
    private static HttpServer host;
    private static HttpServer secondHost;
    private static int secondPort;
    private static String session;
    private static String hyperv;

    /**
     * The port and name reach the launcher as properties; the name is what discovery later
     * reports.
     */
    private static HttpServer startHost(String name, int port) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("hyperv.port", String.valueOf(port));
        settings.setProperty("hyperv.name", name);
        return HypervServerLauncher.start(settings);
    }

    /**
     * Asks the system for a free port and releases it at once, so the host can bind it next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String register(String name, int port, String password) throws Exception {
        return "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + port
                + ",\"username\":\"Administrator\",\"password\":\"" + password + "\"}";
    }

    private static String field(String name, String json) {
        // Matches only a quoted string value, and the first match in the text wins; a missing
        // field fails the test.
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(name + " in " + json, m.find());
        return m.group(1);
    }

    @BeforeClass
    public static void registerTheHost() throws Exception {
        int port = freePort();
        host = startHost("HV-ONE", port);
        secondPort = freePort();
        secondHost = startHost("HV-TWO", secondPort);
        session = program.signIn();
        Response site = program.request("POST", "/api/site/", session, "{\"name\":\"Primary\",\"defaultSite\":true}");
        assertEquals(site.toString(), 201, site.status);
        Response created = program.request("POST", BASE, session, register("hv-one", port, "Passw0rd"));
        assertEquals(created.toString(), 201, created.status);
        // The id from the answer completes the server's path, which the tests extend with /vm,
        // /disk, /network and /snapshot.
        hyperv = BASE + field("id", created.body);
    }

    @AfterClass
    public static void stopHosts() {
        host.stop(0);
        secondHost.stop(0);
    }

    /** The VM of the given name, as the VM list shows it. */
    private static String vm(String name) throws Exception {
        Response vms = program.request("GET", hyperv + "/vm", session, null);
        assertEquals(vms.toString(), 200, vms.status);
        // Ids are 36 upper-case hex digits and dashes. The match needs the id to come directly
        // before the name in the list's JSON.
        Matcher m = Pattern.compile("\"id\":\"([0-9A-F-]{36})\",\"name\":\"" + name + "\"").matcher(vms.body);
        assertTrue(vms.body, m.find());
        return hyperv + "/vm/" + m.group(1);
    }

    private static void accepted(String method, String path, String json) throws Exception {
        Response r = program.request(method, path, session, json);
        assertEquals(r.toString(), 202, r.status);
    }

    @Test
    public void registersListsReadsUpdatesAndDeletesAServer() throws Exception {
        // Registration signs in to the host, so the wrong password on the second host fails with
        // 400.
        Response refused = program.request("POST", BASE, session, register("hv-two", secondPort, "wrong"));
        assertEquals(refused.toString(), 400, refused.status);
        assertTrue(refused.body, refused.body.contains("HypervUnauthenticatedException"));

        Response created = program.request("POST", BASE, session, register("hv-two", secondPort, "Passw0rd"));
        assertEquals(created.toString(), 201, created.status);
        String id = BASE + field("id", created.body);
        assertEquals("2", field("version", created.body));

        assertTrue(program.request("GET", BASE, session, null).body.contains("\"name\":\"hv-two\""));
        Response updated = program.request("PUT", id, session, "{\"name\":\"hv-two-b\",\"comment\":\"lab\"}");
        assertEquals(updated.toString(), 200, updated.status);
        Response read = program.request("GET", id, session, null);
        assertEquals("hv-two-b", field("name", read.body));
        assertEquals("lab", field("comment", read.body));

        // After the DELETE the same path must read as 404.
        assertEquals(204, program.request("DELETE", id, session, null).status);
        assertEquals(404, program.request("GET", id, session, null).status);
    }

    @Test
    public void listsReadsStartsShutsDownAndTurnsOffVms() throws Exception {
        String vm = vm("vm-db");
        // vm-db starts in state 3. Start moves it to 2, and both shutdown and turnOff bring it
        // back to 3; turnOff is tested after a fresh start.
        assertTrue(program.request("GET", vm, session, null).body.contains("\"enabledState\":3"));

        accepted("POST", vm + "?action=start", null);
        assertTrue(program.request("GET", vm, session, null).body.contains("\"enabledState\":2"));
        accepted("POST", vm + "?action=shutdown", null);
        assertTrue(program.request("GET", vm, session, null).body.contains("\"enabledState\":3"));
        accepted("POST", vm + "?action=start", null);
        accepted("POST", vm + "?action=turnOff", null);
        assertTrue(program.request("GET", vm, session, null).body.contains("\"enabledState\":3"));
    }
    /** A path as a path segment: the part decodes it once more after the server did. */
    private static String segment(String path) throws Exception {
        // Encoded twice so the id survives the server's decode. For example, C:\Hyper-V\data.vhdx
        // becomes C%253A%255CHyper-V%255Cdata.vhdx, which the server turns into
        // C%3A%5CHyper-V%5Cdata.vhdx.
        return URLEncoder.encode(URLEncoder.encode(path, "UTF-8"), "UTF-8");
    }

    private static String diskIds(String path) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Collects every id made of 36 hex digits and dashes followed by the literal 00L, each
        // followed by a space.
        for (Matcher m = Pattern.compile("\"id\":\"([0-9A-F-]{36}00L)\"").matcher(program.request("GET", path, session, null).body); m.find();) {
            ids.append(m.group(1)).append(' ');
        }
        return ids.toString();
    }

    @Test
    public void createsReadsAttachesDetachesAndDeletesVirtualDisks() throws Exception {
        String vm = vm("vm-web");
        // Backslashes are doubled once more for JSON, so the server reads the path with single
        // backslashes.
        String path = "C:\\\\Hyper-V\\\\data.vhdx";
        // 1073741824 bytes is 2^30; the image must report it back as maxInternalSize.
        String body = "{\"name\":\"" + path + "\",\"size\":1073741824,\"format\":\"VHDX\",\"type\":\"Dynamic\"}";
        accepted("POST", hyperv + "/disk", body);
        Response image = program.request("GET", hyperv + "/disk/" + segment("C:\\Hyper-V\\data.vhdx"), session, null);
        assertEquals(image.toString(), 200, image.status);
        assertTrue(image.body, image.body.contains("\"maxInternalSize\":1073741824"));

        String before = diskIds(vm + "/disk");
        accepted("POST", vm + "?action=attach", body);
        // Removing the old id string leaves the new disk's id. This works only if the attach adds
        // a single id and the old ids stay contiguous and in the same order.
        String attached = diskIds(vm + "/disk").replace(before, "").trim();
        assertTrue(program.request("GET", vm + "/disk", session, null).body.contains("data.vhdx"));
        assertEquals(200, program.request("GET", vm + "/disk/" + attached, session, null).status);
        // The server-wide list also shows vm-db's disk, so it is not limited to one VM.
        assertTrue(program.request("GET", hyperv + "/disk", session, null).body.contains("vm-db.vhdx"));

        accepted("POST", hyperv + "/disk/" + attached + "?action=detach", null);
        assertFalse(program.request("GET", vm + "/disk", session, null).body.contains("data.vhdx"));
        // The image is deleted by a DELETE on the disk collection with the same JSON body that
        // names its path.
        assertEquals(204, program.request("DELETE", hyperv + "/disk", session, body).status);
        assertTrue(program.request("GET", hyperv + "/disk/" + segment("C:\\Hyper-V\\data.vhdx"), session, null).status >= 400);
    }

    @Test
    public void listsCreatesChangesAndDeletesNetworksPerVmAndServer() throws Exception {
        String vm = vm("vm-web");
        Response server = program.request("GET", hyperv + "/network", session, null);
        assertEquals(server.toString(), 200, server.status);
        // Splitting on the marker and subtracting one counts its occurrences; two markers give
        // three parts, so the server has two networks.
        assertEquals(server.body, 2, server.body.split("\"resourceType\":\"network\"").length - 1);

        accepted("POST", vm + "/network?action=create", "{\"name\":\"Backup LAN\",\"mac\":\"00155D0A0B0C\"}");
        Response networks = program.request("GET", vm + "/network", session, null);
        Matcher created = Pattern.compile("\"name\":\"Backup LAN\",\"instanceID\":\"([0-9A-F-]{36})\"").matcher(networks.body);
        assertTrue(networks.body, created.find());
        String id = created.group(1);
        assertTrue(program.request("GET", vm + "/network/" + id, session, null).body.contains("00155D0A0B0C"));
        // The new network's id can be read both under the VM and under the server.
        assertEquals(200, program.request("GET", hyperv + "/network/" + id, session, null).status);

        accepted("POST", vm + "/network/" + id + "?action=update", "{\"name\":\"Backup LAN B\",\"mac\":\"00155D0A0B0D\"}");
        Response changed = program.request("GET", vm + "/network/" + id, session, null);
        assertTrue(changed.body, changed.body.contains("Backup LAN B") && changed.body.contains("00155D0A0B0D"));
        accepted("POST", hyperv + "/network/" + id + "?action=delete", null);
        assertFalse(program.request("GET", vm + "/network", session, null).body.contains("Backup LAN"));
    }

    /** The task of a network created under a name with a reserved character links to that name, encoded once. */
    @Test
    public void linksTheTaskOfACreatedNetworkToItsNameEncodedOnce() throws Exception {
        String vm = vm("vm-db");
        accepted("POST", vm + "/network?action=create", "{\"name\":\"R&D LAN\",\"mac\":\"00155D0A0B0E\"}");
        // Tasks are read right after the create. The network is deleted before the assertion, so
        // it is removed even when the assertion fails.
        Response tasks = program.request("GET", "/api/endeavour/task/?type=HYPERV", session, null);
        Matcher created = Pattern.compile("\"name\":\"R&D LAN\",\"instanceID\":\"([0-9A-F-]{36})\"")
                .matcher(program.request("GET", vm + "/network", session, null).body);
        assertTrue(created.find());
        accepted("POST", hyperv + "/network/" + created.group(1) + "?action=delete", null);
        // Encoded once, the name gives R%26D+LAN; a second pass would turn it into R%2526D%2BLAN.
        assertTrue(tasks.body, tasks.body.contains("/network/R%26D+LAN\""));
    }

    private static String snapshotIds(String path) throws Exception {
        Response r = program.request("GET", path, session, null);
        assertEquals(r.toString(), 200, r.status);
        StringBuilder ids = new StringBuilder();
        // Snapshot ids carry a fixed prefix before the 36-character id; the trimmed result is an
        // empty string when there are none.
        for (Matcher m = Pattern.compile("\"id\":\"(Microsoft:[0-9A-F-]{36})\"").matcher(r.body); m.find();) {
            ids.append(m.group(1)).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void createsListsReadsAppliesAndDeletesSnapshots() throws Exception {
        String vm = vm("vm-web");
        accepted("POST", vm + "?action=createSnapshot", null);
        accepted("POST", vm + "?action=createSnapshot", null);
        // vm-web must have no snapshots before this test, since two creates must give exactly two
        // ids.
        String[] ids = snapshotIds(vm + "/snapshot").split(" ");
        assertEquals(2, ids.length);
        // The server-wide and per-VM lists must match, so no other VM has snapshots.
        assertEquals(snapshotIds(hyperv + "/snapshot"), snapshotIds(vm + "/snapshot"));
        Response read = program.request("GET", hyperv + "/snapshot/" + ids[0], session, null);
        assertTrue(read.body, read.body.contains("vm-web - ("));

        accepted("POST", hyperv + "/snapshot/" + ids[0] + "?action=apply", null);
        // After the apply, the VM shows state 3.
        assertTrue(program.request("GET", vm, session, null).body.contains("\"enabledState\":3"));
        accepted("POST", hyperv + "/snapshot/" + ids[1] + "?action=delete", null);
        assertEquals(ids[0], snapshotIds(vm + "/snapshot"));

        // A new snapshot is taken, and deleteTree on ids[0] must remove it as well, since the list
        // ends empty.
        accepted("POST", vm + "?action=createSnapshot", null);
        accepted("POST", hyperv + "/snapshot/" + ids[0] + "?action=deleteTree", null);
        assertEquals("", snapshotIds(vm + "/snapshot"));
        assertEquals(404, program.request("GET", hyperv + "/snapshot/" + ids[0], session, null).status);
    }
    /** The discovery of Hyper-V servers asks the WinRM port, 5985, with the provider's Enumerate request. */
    @Test
    public void discoversTheHostWithTheProvider() throws Exception {
        // The host is bound to 5985 itself because discovery asks that port; startHost throws if
        // the port is taken.
        HttpServer winrm = startHost("HV-FOUND", 5985);
        try {
            Response created = program.request("POST", "/api/discovery/task", session,
                    "{\"type\":\"DISCOVERY_HYPERV\",\"range\":\"127.0.0.1-127.0.0.1\",\"user\":\"Administrator\",\"password\":\"Passw0rd\"}");
            assertEquals(created.toString(), 202, created.status);
            // The task id is the last path part of the location in the 202 answer.
            String location = created.body.replaceAll(".*\"location\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            String task = "/api/discovery/task/" + location.substring(location.lastIndexOf('/') + 1);
            Response status = program.request("GET", task, session, null);
            // Polls every 500 ms while the task runs, at most 60 times (about 30 s), then checks
            // the found host's name.
            for (int i = 0; i < 60 && status.body.contains("\"running\":true"); i++) {
                Thread.sleep(500);
                status = program.request("GET", task, session, null);
            }
            assertTrue(status.body, status.body.contains("\"name\":\"HV-FOUND\""));
        } finally {
            // Stopped in finally so port 5985 is freed even when the test fails.
            winrm.stop(0);
        }
    }
}
