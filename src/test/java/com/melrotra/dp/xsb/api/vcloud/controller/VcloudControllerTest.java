/*
 * Runs the /api/vcloud/ endpoints against a director server started by VcloudDirectorLauncher on a
 * port the operating system picks. startDirector seeds it once: a system administrator, an
 * engineering organization with user alice and a vdc, vapp, vm and disk chain beneath it, and a
 * finance organization with its own vdc. The ids it gets back are kept in static fields. Each test
 * registers its own connection with register, then reads replies as Jackson trees through get, or
 * only status codes through status. The seeded objects and the director's sessions are shared by
 * all tests, so tests compare against those fields rather than fixed ids.
 */
package com.melrotra.dp.xsb.api.vcloud.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

import stubs.VcloudDirectorLauncher;

/**
 * vCloud Directors over HTTP: register, list, read, update and delete one, and browse its
 * organizations, vDCs, vApps, VMs and disks on the vCloud Director stand-in.
 */
public class VcloudControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/vcloud/";
    /**
     * One mapper parses every reply; readTree lets the tests walk the JSON by field name and array
     * index.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private static VcloudDirectorLauncher director;
    private static String host;
    private static String session;
    private static String engineering;
    private static String vdc;
    private static String vapp;
    private static String vm;
    private static String financeVdc;

    @BeforeClass
    public static void startDirector() throws Exception {
        Properties settings = new Properties();
        // Port 0 lets the launcher bind any free port; director.port() then gives the real one for
        // host.
        settings.setProperty("vcloud.port", "0");
        director = VcloudDirectorLauncher.start(settings);
        host = "127.0.0.1:" + director.port();
        director.addUser(VcloudDirectorLauncher.SYSTEM, "administrator", "Admin-pw1");
        // addOrg and add return ids that later build request paths and expected URNs.
        engineering = director.addOrg("engineering", "Engineering");
        director.addUser("engineering", "alice", "Alice-pw1");
        // Each add takes a kind, the parent id and a property map; the storage limit 102400, disk
        // instanceId 2000 and size 16384 are read back later.
        vdc = director.add("vdc", engineering, Map.of("name", "eng-vdc", "vmQuota", 10, "isEnabled", true,
                "storageCapacity", Map.of("units", "MB", "limit", 102400, "used", 4096)));
        vapp = director.add("vapp", vdc, Map.of("name", "web", "deployed", true, "status", 4));
        vm = director.add("vm", vapp, Map.of("name", "web-1", "operatingSystem", "Ubuntu Linux (64-bit)",
                "networkConnections", List.of("eng-net")));
        director.add("disk", vm, Map.of("instanceId", "2000", "elementName", "Hard disk 1", "diskSize", 16384));
        // A second organization that alice cannot see, used to tell an organization user from the
        // administrator.
        financeVdc = director.add("vdc", director.addOrg("finance", "Finance"), Map.of("name", "fin-vdc"));
        session = program.signIn();
    }

    @AfterClass
    public static void stopDirector() {
        director.stop();
    }

    private static String register(String organization, String username, String password, String at) throws Exception {
        // The body is built by concatenation, so the values passed in must not contain quotes or
        // backslashes.
        Response created = program.request("POST", BASE, session, "{\"host\":\"" + at + "\",\"organization\":\""
                + organization + "\",\"username\":\"" + username + "\",\"password\":\"" + password + "\",\"ssl\":false}");
        assertEquals(created.toString(), 201, created.status);
        return JSON.readTree(created.body).get("id").asText();
    }

    /**
     * Asserts 200 before parsing, so a failed read reports the whole response instead of a parse
     * error.
     */
    private static JsonNode get(String path) throws Exception {
        Response read = program.request("GET", BASE + path, session, null);
        assertEquals(read.toString(), 200, read.status);
        return JSON.readTree(read.body);
    }

    private static int status(String method, String path, String json) throws Exception {
        return program.request(method, BASE + path, session, json).status;
    }

    @Test
    public void registersListsReadsUpdatesAndDeletesAVcloud() throws Exception {
        String id = register("engineering", "alice", "Alice-pw1", host);
        // get("") reads the collection root; the new id must appear in its vclouds array.
        assertTrue(get("").toString(), get("").get("vclouds").toString().contains("\"id\":\"" + id + "\""));
        JsonNode read = get(id);
        assertEquals(host, read.get("host").asText());
        assertEquals("alice", read.get("username").asText());
        // The read reply must omit the password field entirely.
        assertFalse("the password is not shown: " + read, read.has("password"));

        // The PUT switches to the System administrator without sending host, which must keep its
        // registered value.
        assertEquals(200, status("PUT", id, "{\"organization\":\"System\",\"username\":\"administrator\",\"password\":\"Admin-pw1\"}"));
        read = get(id);
        assertEquals("System", read.get("organization").asText());
        assertEquals("an update keeps what it does not name", host, read.get("host").asText());

        assertEquals(204, status("DELETE", id, null));
        assertEquals(404, status("GET", id, null));
        assertFalse(get("").toString().contains("\"id\":\"" + id + "\""));
    }

    @Test
    public void browsesOrganizationsVdcsVappsVmsAndDisks() throws Exception {
        String id = register("engineering", "alice", "Alice-pw1", host);
        JsonNode orgs = get(id + "/org").get("orgs");
        // Organization ids come back as URNs: the id from addOrg prefixed with urn:vcloud:org:.
        assertEquals(orgs.toString(), "urn:vcloud:org:" + engineering, orgs.get(0).get("id").asText());
        assertEquals("Engineering", get(id + "/org/" + engineering).get("fullname").asText());
        JsonNode vdcs = get(id + "/org/" + engineering + "/vdc").get("vdcs");
        assertEquals(vdcs.toString(), "eng-vdc", vdcs.get(0).get("name").asText());
        JsonNode vdcRead = get(id + "/vdc/" + vdc);
        assertEquals(102400, vdcRead.get("storageCapacity").get("limit").asInt());
        // Links are absolute, so only their tail is compared and the host and port do not matter.
        assertTrue(vdcRead.toString(), vdcRead.get("links").get("org").get("href").asText().endsWith("/org/" + engineering));
        assertEquals("web", get(id + "/vdc/" + vdc + "/vapp").get("vapps").get(0).get("name").asText());
        assertEquals("urn:vcloud:vapp:" + vapp, get(id + "/vapp/" + vapp).get("id").asText());
        assertEquals("web-1", get(id + "/vapp/" + vapp + "/vm").get("vms").get(0).get("name").asText());
        JsonNode vmRead = get(id + "/vm/" + vm);
        assertEquals("Ubuntu Linux (64-bit)", vmRead.get("operatingSystem").asText());
        assertTrue(vmRead.toString(), vmRead.get("links").get("vapp").get("href").asText().endsWith("/vapp/" + vapp));
        // Disks are identified by their instanceId, so 2000 is both the listed id and the path
        // segment of the next read.
        assertEquals("2000", get(id + "/vm/" + vm + "/disk").get("disks").get(0).get("id").asText());
        assertEquals(16384, get(id + "/vm/" + vm + "/disk/2000").get("diskSize").asInt());
    }

    @Test
    public void anOrganizationUserSeesOnlyItsOwnOrganizationTheSystemAdministratorEvery() throws Exception {
        String user = register("engineering", "alice", "Alice-pw1", host);
        // alice sees one organization and gets 404 for the finance vdc, while the administrator
        // below sees both and can read it.
        assertEquals(1, get(user + "/org").get("orgs").size());
        assertEquals(404, status("GET", user + "/vdc/" + financeVdc, null));

        String admin = register(VcloudDirectorLauncher.SYSTEM, "administrator", "Admin-pw1", host);
        assertEquals(2, get(admin + "/org").get("orgs").size());
        assertEquals("fin-vdc", get(admin + "/vdc/" + financeVdc).get("name").asText());
    }

    @Test
    public void aWrongPasswordOrAnUnreachableDirectorIsABadRequestUntilTheRegistrationIsMended() throws Exception {
        // A wrong password still registers with 201; only browsing fails, with 400, and a PUT of
        // the right password mends it without a new registration.
        String id = register("engineering", "alice", "wrong", host);
        assertEquals(400, status("GET", id + "/org", null));
        assertEquals("the registration stays", 200, status("GET", id, null));
        assertEquals(200, status("PUT", id, "{\"password\":\"Alice-pw1\"}"));
        assertEquals(1, get(id + "/org").get("orgs").size());

        // A port on which nothing listens makes browsing fail with 400 as well.
        String away = register("engineering", "alice", "Alice-pw1", "127.0.0.1:" + freePort());
        assertEquals(400, status("GET", away + "/org", null));
    }

    @Test
    public void aSessionThatTheDirectorEndedIsOpenedAgain() throws Exception {
        String id = register("engineering", "alice", "Alice-pw1", host);
        assertEquals(1, get(id + "/org").get("orgs").size());
        // endSessions ends the director's sessions; the next browse must still return the one
        // organization.
        director.endSessions();
        assertEquals(1, get(id + "/org").get("orgs").size());
    }

    @Test
    public void unknownRegistrationsAndObjectsAreNotFound() throws Exception {
        assertEquals(404, status("GET", "999", null));
        assertEquals(404, status("PUT", "999", "{\"comment\":\"x\"}"));
        assertEquals(404, status("DELETE", "999", null));
        assertEquals(404, status("GET", "999/org", null));

        String id = register("engineering", "alice", "Alice-pw1", host);
        // A vapp id asked for as a vm gives 404, as does disk 2001, an instanceId never added.
        assertEquals(404, status("GET", id + "/vm/" + vapp, null));
        assertEquals(404, status("GET", id + "/vapp/no-such-vapp/vm", null));
        assertEquals(404, status("GET", id + "/vm/" + vm + "/disk/2001", null));
    }

    /**
     * Binds port 0 to learn an unused port, then closes the socket so nothing listens there.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
