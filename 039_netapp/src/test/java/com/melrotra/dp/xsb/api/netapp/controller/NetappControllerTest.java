package com.melrotra.dp.xsb.api.netapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

import stubs.OntapServerLauncher;

/**
 * Storage systems over HTTP against the ONTAP stand-in: register (a wrong password refused), list,
 * read, update and delete; and the volumes, snapshots, aggregates, CIFS shares and vserver peers of a
 * registered system.
 */
public class NetappControllerTest {

    @ClassRule
    public static final Program program = new Program();

    static final String BASE = "/api/netapp/";
    static HttpServer ontap;
    static String session;
    static String siteId;
    /** The stand-in registered for the class's tests. */
    static String netappId;

    @BeforeClass
    public static void startCluster() throws Exception {
        ontap = cluster();
        session = program.signIn();
        Response site = program.request("POST", "/api/site/", session, "{\"name\":\"Lab\"}");
        assertEquals(site.toString(), 201, site.status);
        siteId = field(site.body, "id");
        Response created = program.request("POST", BASE, session, system("cluster1", ontap, identity("admin", "netapp1!")));
        assertEquals(created.toString(), 201, created.status);
        netappId = field(created.body, "nodeId");
    }

    @AfterClass
    public static void stopCluster() {
        ontap.stop(0);
    }

    /** A new ONTAP stand-in (its own cluster) on a free port. */
    static HttpServer cluster() throws Exception {
        Properties settings = OntapServerLauncher.settings();
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("ontap.port", String.valueOf(s.getLocalPort()));
        }
        return OntapServerLauncher.start(settings);
    }

    /** An identity user (the account a storage system is registered with), as its href. */
    static String identity(String username, String password) {
        IdentityUserDTO user = new IdentityUserDTO();
        user.setType("system");
        user.setName(username + "-" + System.nanoTime());
        user.setUsername(username);
        ResourceProperties props = ResourceProperties.deserializeFromJSONString(user.getProperties());
        user.setPassword(PasswordUtils.encryptPassword(password, props));
        user.setProperties(props.serializeAsJSON());
        Long id = (Long) program.bean(IdentityUserDAO.class).create(user);
        return "http://localhost:8082/api/identity/user/" + id;
    }

    static String system(String name, HttpServer cluster, String userHref) {
        return "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + cluster.getAddress().getPort()
                + ",\"sslConnection\":false,\"siteId\":\"" + siteId + "\",\"user\":{\"href\":\"" + userHref + "\"}}";
    }

    static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]+)\"").matcher(body);
        assertTrue(body, m.find());
        return m.group(1);
    }

    @Test
    public void registersReadsUpdatesAndDeletesAStorageSystem() throws Exception {
        HttpServer other = cluster();
        try {
            Response refused = program.request("POST", BASE, session, system("cluster2", other, identity("admin", "not-it")));
            assertTrue(refused.toString(), refused.status >= 400);
            assertTrue(refused.body, refused.body.contains("XSBAuthenticationException"));

            Response created = program.request("POST", BASE, session, system("cluster2", other, identity("admin", "netapp1!")));
            assertEquals(created.toString(), 201, created.status);
            String id = field(created.body, "nodeId");
            assertTrue(program.request("GET", BASE, session, null).body.contains("\"name\":\"cluster2\""));

            Response updated = program.request("PUT", BASE + id, session, "{\"comment\":\"lab cluster\"}");
            assertEquals(updated.toString(), 200, updated.status);
            Response read = program.request("GET", BASE + id, session, null);
            assertTrue(read.body, read.body.contains("\"comment\":\"lab cluster\""));

            assertEquals(204, program.request("DELETE", BASE + id, session, null).status);
            assertEquals(404, program.request("GET", BASE + id, session, null).status);
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void listsVolumesAndCreatesASnapshot() throws Exception {
        String id = netappId;
        Response volumes = program.request("GET", BASE + id + "/volume", session, null);
        assertEquals(volumes.toString(), 200, volumes.status);
        assertTrue(volumes.body, volumes.body.contains("\"name\":\"vol1\""));
        String volumeId = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");

        Response created = program.request("POST", BASE + id + "/volume/" + volumeId + "/snapshot", session,
                "{\"name\":\"before-upgrade\"}");
        assertTrue(created.toString(), created.status == 200 || created.status == 201);
        Response snapshots = program.request("GET", BASE + id + "/volume/" + volumeId + "/snapshot", session, null);
        assertTrue(snapshots.body, snapshots.body.contains("\"name\":\"before-upgrade\""));
    }

    /** The value of a field in the object of a list whose "name" is the given one. */
    static String fieldOf(String body, String name, String field) {
        int at = body.indexOf("\"name\":\"" + name + "\"");
        assertTrue(body, at >= 0);
        int start = body.lastIndexOf("{\"links\"", at);
        return field(body.substring(start), field);
    }

    static void ok(Response r) {
        assertTrue(r.toString(), r.status >= 200 && r.status < 300);
    }

    @Test
    public void listsAndRenamesAggregates() throws Exception {
        String base = BASE + netappId + "/aggregate";
        String list = program.request("GET", base, session, null).body;
        String uuid = fieldOf(list, "aggr2", "uuid");
        ok(program.request("POST", base + "/" + uuid + "?action=renameAggregate&newaggregatename=aggr_data", session, null));
        assertTrue(program.request("GET", base + "/" + uuid, session, null).body.contains("\"name\":\"aggr_data\""));
    }

    @Test
    public void createsModifiesAndDeletesACifsShare() throws Exception {
        String vserverId = fieldOf(program.request("GET", BASE + netappId + "/vserver", session, null).body, "vs1", "id");
        String base = BASE + netappId + "/vserver/" + vserverId + "/cifsshare";
        assertTrue(program.request("GET", base, session, null).body.contains("share1"));
        ok(program.request("POST", base, session, "{\"shareName\":\"projects\",\"path\":\"/vol2\",\"comment\":\"team\"}"));
        ok(program.request("PUT", base + "/projects", session, "{\"shareName\":\"projects\",\"path\":\"/vol2\",\"comment\":\"all teams\"}"));
        assertTrue(program.request("GET", base + "/projects", session, null).body.contains("all teams"));
        ok(program.request("DELETE", base + "/projects", session, null));
        assertTrue(!program.request("GET", base, session, null).body.contains("projects"));
    }

    @Test
    public void peersAndUnpeersVservers() throws Exception {
        String base = BASE + netappId + "/vserverpeer";
        ok(program.request("POST", base, session, "{\"vserverName\":\"vs1\",\"peerVserverName\":\"vs2\"}"));
        String list = program.request("GET", base, session, null).body;
        assertTrue(list, list.contains("vs2"));
        String id = field(list, "id");
        ok(program.request("DELETE", base + "/" + id, session, null));
    }
}
