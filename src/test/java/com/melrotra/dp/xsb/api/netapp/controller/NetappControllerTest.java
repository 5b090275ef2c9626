/*
 * Runs end-to-end REST tests of the storage-system API against ONTAP HTTP servers started
 * in-process, sending every request through the Program class rule with one signed-in session.
 * Class setup creates a site and registers one shared system. Most tests read and change that
 * system, so they depend on its starting vservers, volumes and aggregates, and some leave changes
 * behind for later tests. Tests that need a system of their own start another server, register it
 * and stop it in a finally block. Request bodies are built by string concatenation, and values are
 * read back by text search with Program.field and the local fieldOf.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;
import stubs.OntapServerLauncher;

/**
 * Storage systems over HTTP against the ONTAP stand-in: register (a wrong password refused), list,
 * read, update and delete; and the vservers, volumes, snapshots, aggregates, CIFS shares, NFS exports,
 * protocols, vserver peers, snapmirror relations and policies, vaults and files of a registered system.
 */
public class NetappControllerTest {

    /**
     * A class rule, so one Program instance serves every test. Its request, signIn, bean and
     * identityUser methods are the only way the tests reach the application.
     */
    @ClassRule
    public static final Program program = new Program();

    /**
     * Every storage-system URL is this path plus an id and a sub-resource, for example BASE + id +
     * "/volume". The trailing slash separates the two, so it must stay.
     */
    static final String BASE = "/api/netapp/";
    /**
     * The server behind netappId. It is started in startCluster and stopped in stopCluster, and
     * exportsToReadOnlyHostsAlone also calls it directly by its port.
     */
    static HttpServer ontap;
    /**
     * The session from signIn. It goes with every request and is also set as the authorization
     * context in the igroup test.
     */
    static String session;
    /**
     * The id of the site made in setup. system() writes it into every registration body, so it
     * must be set before any system is registered.
     */
    static String siteId;
    /** The stand-in registered for the class's tests. */
    static String netappId;

    /**
     * The order matters: sign in first, then create the site, then register, because system()
     * reads siteId. A failed assertion here fails the whole class before any test runs.
     */
    @BeforeClass
    public static void startCluster() throws Exception {
        ontap = Program.startOntap();
        session = program.signIn();
        // Creates the site that every registered system is attached to.
        Response site = program.request("POST", "/api/site/", session, "{\"name\":\"Lab\"}");
        assertEquals(site.toString(), 201, site.status);
        siteId = field(site.body, "id");
        // Registers the shared server with the credentials it accepts. Other tests show that a
        // wrong password gets an error status instead of 201.
        Response created = program.request("POST", BASE, session, system("cluster1", ontap, identity("admin", "netapp1!")));
        assertEquals(created.toString(), 201, created.status);
        // The registration response carries the system's id under nodeId, while the site response
        // above uses id.
        netappId = field(created.body, "nodeId");
    }

    @AfterClass
    public static void stopCluster() {
        // HttpServer.stop(0) closes the listener at once, without waiting for exchanges still in
        // progress.
        ontap.stop(0);
    }

    /** An identity user (the account a storage system is registered with), made over the identity API, as its href. */
    static String identity(String username, String password) throws Exception {
        // The nanoTime suffix gives each call a distinct identity name, so the same username can
        // be registered again, as in the refused-then-accepted registration. The username and
        // password are what the storage server checks.
        return program.identityUser(session, username + "-" + System.nanoTime(), username, password);
    }

    static String system(String name, HttpServer cluster, String userHref) {
        return "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + cluster.getAddress().getPort()
                + ",\"sslConnection\":false,\"siteId\":\"" + siteId + "\",\"user\":{\"href\":\"" + userHref + "\"}}";
    }

    @Test
    public void registersReadsUpdatesAndDeletesAStorageSystem() throws Exception {
        // A second server keeps registration and deletion away from the shared system that the
        // other tests use.
        HttpServer other = Program.startOntap();
        try {
            // A wrong password is refused by the server at login. The refusal comes back as an
            // error status whose body names XSBAuthenticationException.
            Response refused = program.request("POST", BASE, session, system("cluster2", other, identity("admin", "not-it")));
            assertTrue(refused.toString(), refused.status >= 400);
            assertTrue(refused.body, refused.body.contains("XSBAuthenticationException"));

            // The same server, now with the right password. A fresh identity is made because
            // identity() creates a new user on each call.
            Response created = program.request("POST", BASE, session, system("cluster2", other, identity("admin", "netapp1!")));
            assertEquals(created.toString(), 201, created.status);
            String id = field(created.body, "nodeId");
            // The list of all systems must now include the new one by name.
            assertTrue(program.request("GET", BASE, session, null).body.contains("\"name\":\"cluster2\""));

            // The body carries only the comment. Reading it back checks that this partial update
            // was applied.
            Response updated = program.request("PUT", BASE + id, session, "{\"comment\":\"lab cluster\"}");
            assertEquals(updated.toString(), 200, updated.status);
            Response read = program.request("GET", BASE + id, session, null);
            assertTrue(read.body, read.body.contains("\"comment\":\"lab cluster\""));

            // A 204 on delete followed by a 404 on read shows the system is gone, not just hidden
            // from the list.
            assertEquals(204, program.request("DELETE", BASE + id, session, null).status);
            assertEquals(404, program.request("GET", BASE + id, session, null).status);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server's port bound.
            other.stop(0);
        }
    }

    /** A system that an SLA's mirror names as its destination is in use by the policy under that SLA: its delete is refused. */
    @Test
    public void aSystemThatAnSlaMirrorsToIsNotDeleted() throws Exception {
        HttpServer other = Program.startOntap();
        try {
            // Registers a third server and finds the id of its vserver vs2, which becomes the
            // mirror destination below.
            String id = field(program.request("POST", BASE, session, system("cluster3", other, identity("admin", "netapp1!"))).body, "nodeId");
            String vserver = fieldOf(program.request("GET", BASE + id + "/vserver", session, null).body, "vs2", "id");
            // The SLA has a SNAPSHOT subpolicy named daily and a MIRROR subpolicy whose source is
            // daily. The mirror's destination target names the new system's vs2 through an href
            // that embeds the system id, and that href is the only link between the SLA and the
            // system.
            Response sla = program.request("POST", "/api/spec/storageprofile", session, "{\"name\":\"Mirrored\",\"type\":\"netapp\",\"spec\":"
                    + "{\"subpolicy\":[{\"name\":\"daily\",\"type\":\"SNAPSHOT\"},{\"name\":\"mirror\",\"type\":\"MIRROR\",\"spec\":{\"source\":"
                    + "{\"name\":\"daily\"},\"destination\":{\"target\":{\"href\":\"http://localhost:8082/api/netapp/" + id + "/vserver/" + vserver
                    + "\",\"resourceType\":\"vserver\",\"id\":\"" + vserver + "\"}}}}]}}");
            assertEquals(sla.toString(), 201, sla.status);
            String slaId = field(sla.body, "id");
            // The policy protects the shared system (netappId) and uses the SLA by id and href.
            // The new system is tied to the policy only through the SLA's mirror destination.
            Response policy = program.request("POST", "/api/endeavour/policy/", session, "{\"name\":\"mirrored\",\"type\":\"protection\","
                    + "\"serviceId\":\"com.melrotra.dp.xsb.serviceprovider.protection.netapp\",\"spec\":{\"source\":[{\"href\":"
                    + "\"http://localhost:8082/api/netapp/" + netappId + "\",\"resourceType\":\"netapp\",\"include\":true}],\"storageworkflow\":"
                    + "[{\"id\":\"" + slaId + "\",\"name\":\"Mirrored\",\"type\":\"netapp\",\"href\":\"http://localhost:8082/api/spec/storageprofile/"
                    + slaId + "\"}],\"option\":{}}}");
            assertEquals(policy.toString(), 201, policy.status);
            Response refused = program.request("DELETE", BASE + id, session, null);
            // The delete must fail with NetappStorageExistsInPolicyException, which tells this
            // refusal apart from other errors.
            assertTrue(refused.toString(), refused.status >= 400 && refused.body.contains("NetappStorageExistsInPolicyException"));
            // A 200 afterwards confirms the refused delete removed nothing.
            assertEquals(200, program.request("GET", BASE + id, session, null).status);
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void listsVolumesAndCreatesASnapshot() throws Exception {
        String id = netappId;
        // Lists volumes at system level, across all vservers.
        Response volumes = program.request("GET", BASE + id + "/volume", session, null);
        assertEquals(volumes.toString(), 200, volumes.status);
        assertTrue(volumes.body, volumes.body.contains("\"name\":\"vol1\""));
        // The search starts at vol1's name so that volumeIds of earlier objects in the list are
        // skipped. This relies on volumeId coming after name inside each volume object.
        String volumeId = field(volumes.body.substring(volumes.body.indexOf("\"name\":\"vol1\"")), "volumeId");

        Response created = program.request("POST", BASE + id + "/volume/" + volumeId + "/snapshot", session,
                "{\"name\":\"before-upgrade\"}");
        // Either 200 or 201 is accepted for the snapshot create.
        assertTrue(created.toString(), created.status == 200 || created.status == 201);
        Response snapshots = program.request("GET", BASE + id + "/volume/" + volumeId + "/snapshot", session, null);
        assertTrue(snapshots.body, snapshots.body.contains("\"name\":\"before-upgrade\""));
    }

    /** The value of a field in the object of a list whose "name" is the given one. */
    static String fieldOf(String body, String name, String field) {
        // The match includes the key, quotes and exact value, so vs1 does not match vs10. With
        // duplicate names, the first object in the list wins.
        int at = body.indexOf("\"name\":\"" + name + "\"");
        // Fails with the whole body as the message when the name is absent, which makes a missing
        // object easy to see.
        assertTrue(body, at >= 0);
        // Each object in a list starts with {"links". Searching backwards from the name finds the
        // start of the object holding it. For example, in
        // [{"links":..,"name":"vs1","id":"a"},{"links":..,"name":"vs2","id":"b"}], the name vs2
        // gives the second object and "b". If no {"links" comes before the name, lastIndexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        int start = body.lastIndexOf("{\"links\"", at);
        // The field is read from that object onward, so it must come after "links" within the
        // object.
        return field(body.substring(start), field);
    }

    static void ok(Response r) {
        // Any 2xx status passes, for calls whose exact success code the test does not pin down.
        assertTrue(r.toString(), r.status >= 200 && r.status < 300);
    }

    @Test
    public void listsAndRenamesAggregates() throws Exception {
        String base = BASE + netappId + "/aggregate";
        String list = program.request("GET", base, session, null).body;
        // The uuid is looked up by the current name aggr2, since the rename changes the name but
        // the uuid stays the same.
        String uuid = fieldOf(list, "aggr2", "uuid");
        // The rename is a POST with action and new name in the query string and no body.
        ok(program.request("POST", base + "/" + uuid + "?action=renameAggregate&newaggregatename=aggr_data", session, null));
        // The uuid still resolves after the rename and now carries the new name.
        assertTrue(program.request("GET", base + "/" + uuid, session, null).body.contains("\"name\":\"aggr_data\""));
    }

    /** An aggregate read alone is its full detail, not a summary. */
    @Test
    public void readsAnAggregateInFull() throws Exception {
        String base = BASE + netappId + "/aggregate";
        // Looks up aggr1's uuid in the list, then reads that one aggregate.
        String read = program.request("GET", base + "/" + fieldOf(program.request("GET", base, session, null).body, "aggr1", "uuid"), session, null).body;
        // "summary":false in the single read tells the full record apart from a list entry.
        assertTrue(read, read.contains("\"summary\":false"));
    }

    @Test
    public void createsAnAggregateOnANode() throws Exception {
        // Creates aggr3 from five disks on the node named cluster1-01. The response body must
        // already show the new name.
        Response created = program.request("POST", BASE + netappId + "/aggregate", session,
                "{\"aggregateName\":\"aggr3\",\"diskCount\":5,\"nodeName\":\"cluster1-01\"}");
        assertEquals(created.toString(), 201, created.status);
        assertTrue(created.body, created.body.contains("\"name\":\"aggr3\""));
    }

    /** A destroy that the storage system refuses (the aggregate is online) leaves no deletion in the audit log. */
    @Test
    public void aRefusedAggregateDeleteIsNotAudited() throws Exception {
        String base = BASE + netappId + "/aggregate";
        // The list request here becomes the GET entry just below the refusal in the audit log.
        String uuid = fieldOf(program.request("GET", base, session, null).body, "aggr1", "uuid");
        // aggr1 is online, so the storage server refuses the destroy and the API returns an error
        // status.
        assertTrue(program.request("DELETE", base + "/" + uuid, session, null).status >= 400);
        // newest first: the refusal, then the listing before it, with no deletion in between
        String audit = program.request("GET", "/api/endeavour/log/audit", session, null).body;
        // field reads the first operation in the body, which is the newest entry. It must be the
        // refused delete.
        assertEquals(audit, "AUDIT_OPERATION_DELETE", field(audit, "operation"));
        // Cutting the text at the first AUDIT_OPERATION_DELETE skips that entry, so the next
        // operation found belongs to the entry before it. It must be the GET from the listing,
        // which shows no other delete entry lies in between.
        assertEquals(audit, "GET", field(audit.substring(audit.indexOf("AUDIT_OPERATION_DELETE")), "operation"));
    }

    @Test
    public void createsModifiesAndDeletesACifsShare() throws Exception {
        // CIFS shares sit under a vserver, so vs1's id is looked up first.
        String vserverId = fieldOf(program.request("GET", BASE + netappId + "/vserver", session, null).body, "vs1", "id");
        String base = BASE + netappId + "/vserver/" + vserverId + "/cifsshare";
        // share1 must already exist on vs1 before anything is created.
        assertTrue(program.request("GET", base, session, null).body.contains("share1"));
        ok(program.request("POST", base, session, "{\"shareName\":\"projects\",\"path\":\"/vol2\",\"comment\":\"team\"}"));
        // The PUT sends the full share with a changed comment, and the read checks that the new
        // comment is stored.
        ok(program.request("PUT", base + "/projects", session, "{\"shareName\":\"projects\",\"path\":\"/vol2\",\"comment\":\"all teams\"}"));
        assertTrue(program.request("GET", base + "/projects", session, null).body.contains("all teams"));
        ok(program.request("DELETE", base + "/projects", session, null));
        // Checks for the bare word "projects", so after the delete no other text in the list may
        // contain it.
        assertTrue(!program.request("GET", base, session, null).body.contains("projects"));
    }

    @Test
    public void peersAndUnpeersVservers() throws Exception {
        // Creates vs7 for peering. Its body has an empty nameServerSwitches array, which is
        // accepted, while vs8 in refusesIncompleteCreateRequests omits the field and is refused.
        ok(program.request("POST", BASE + netappId + "/vserver", session, "{\"name\":\"vs7\",\"rootVolume\":\"vs7_root\","
                + "\"rootVolumeAggregate\":\"aggr1\",\"rootVolumeSecurityStyle\":\"unix\",\"nameServerSwitches\":[]}"));
        String base = BASE + netappId + "/vserverpeer";
        ok(program.request("POST", base, session, "{\"vserverName\":\"vs7\",\"peerVserverName\":\"vs1\"}"));
        // Repeating the same peering must fail because the pair already exists.
        Response again = program.request("POST", base, session, "{\"vserverName\":\"vs7\",\"peerVserverName\":\"vs1\"}");
        assertTrue(again.toString(), again.status >= 400);
        String list = program.request("GET", base, session, null).body;
        // Peer objects are found by their "vserver" value, not by "name", so fieldOf cannot be
        // used. The same backward search to {"links" is done inline.
        int at = list.indexOf("\"vserver\":\"vs7\"");
        assertTrue(list, at >= 0);
        String id = field(list.substring(list.lastIndexOf("{\"links\"", at)), "id");
        ok(program.request("DELETE", base + "/" + id, session, null));
        assertTrue(!program.request("GET", base, session, null).body.contains("\"vserver\":\"vs7\""));
        // Removes vs7 after unpeering so it does not stay on the shared system.
        ok(program.request("DELETE", BASE + netappId + "/vserver/" + vserverId("vs7"), session, null));
    }

    static String vserverId(String name) throws Exception {
        // Looks up the id from the current vserver list on every call, so it also finds vservers
        // created earlier in the same test.
        return fieldOf(program.request("GET", BASE + netappId + "/vserver", session, null).body, name, "id");
    }

    @Test
    public void createsStopsStartsAndDeletesAVserver() throws Exception {
        String base = BASE + netappId + "/vserver";
        // A complete vserver body with language, name-server switches and allowed protocols, which
        // is expected to give 201.
        Response created = program.request("POST", base, session, "{\"name\":\"vs9\",\"rootVolume\":\"vs9_root\","
                + "\"rootVolumeAggregate\":\"aggr1\",\"rootVolumeSecurityStyle\":\"unix\",\"language\":\"c.utf_8\","
                + "\"nameServerSwitches\":[\"file\"],\"allowedProtocols\":[\"nfs\"]}");
        assertEquals(created.toString(), 201, created.status);
        String id = vserverId("vs9");
        // Stop and start are POSTs to the vserver with an action query and no body. The read in
        // between must show the stopped state.
        ok(program.request("POST", base + "/" + id + "?action=stop", session, null));
        assertTrue(program.request("GET", base + "/" + id, session, null).body.contains("\"state\":\"stopped\""));
        ok(program.request("POST", base + "/" + id + "?action=start", session, null));
        ok(program.request("DELETE", base + "/" + id, session, null));
        // After the delete, reading the vserver by its old id must fail.
        assertTrue(program.request("GET", base + "/" + id, session, null).status >= 400);
    }

    @Test
    public void createsTakesOfflineAndDestroysAVolume() throws Exception {
        // Volumes are created under a vserver. This one goes under vs2.
        String base = BASE + netappId + "/vserver/" + vserverId("vs2") + "/volume";
        // size is in bytes: 1073741824 is 2^30, one GiB. storageType nas is accepted here, while
        // tape is refused with 400 in refusesIncompleteCreateRequests.
        Response created = program.request("POST", base, session, "{\"name\":\"scratch\",\"aggregate\":\"aggr2\",\"size\":1073741824,"
                + "\"storageType\":\"nas\",\"percentageSnapshotReserve\":10}");
        assertEquals(created.toString(), 201, created.status);
        String volumeId = fieldOf(program.request("GET", base, session, null).body, "scratch", "volumeId");
        // The volume is taken offline before the destroy, and both steps must return 2xx.
        ok(program.request("POST", base + "/" + volumeId + "?action=offline", session, null));
        ok(program.request("DELETE", base + "/" + volumeId, session, null));
        assertTrue(!program.request("GET", base, session, null).body.contains("\"name\":\"scratch\""));
    }

    @Test
    public void createsChangesAndDeletesASnapmirrorPolicy() throws Exception {
        String base = BASE + netappId + "/vserver/" + vserverId("vs1") + "/snapmirrorpolicy";
        // The policy is created under vs1 with a comment and a retry count sent as a string.
        ok(program.request("POST", base, session, "{\"name\":\"nightly\",\"comment\":\"keep a week\",\"tries\":\"4\"}"));
        // The rule carries both a label and a keep count. The same action without keep is refused
        // with 400 in refusesIncompleteCreateRequests.
        ok(program.request("POST", base + "/nightly?action=addrule", session, "{\"snapmirrorLabel\":\"daily\",\"keep\":\"7\"}"));
        ok(program.request("PUT", base + "/nightly", session, "{\"name\":\"nightly\",\"comment\":\"keep two weeks\"}"));
        String read = program.request("GET", base + "/nightly", session, null).body;
        // The read must show both the rule added before and the comment changed by the PUT.
        assertTrue(read, read.contains("daily") && read.contains("keep two weeks"));
        assertTrue(program.request("GET", base, session, null).body.contains("nightly"));
        ok(program.request("DELETE", base + "/nightly", session, null));
    }

    @Test
    public void createsRunsChangesAndPromotesASnapmirror() throws Exception {
        String base = BASE + netappId + "/snapmirror";
        // Creates a data-protection relation from vs1:vol2 to vs2:vol3 on the same system. Its
        // list entry is identified as vs2:vol3.
        Response created = program.request("POST", base, session, "{\"sourceNetappId\":\"" + netappId + "\","
                + "\"sourceVserver\":\"vs1\",\"sourceVolume\":\"vol2\",\"destinationVserver\":\"vs2\",\"destinationVolume\":\"vol3\","
                + "\"relationshipType\":\"data_protection\"}");
        assertEquals(created.toString(), 201, created.status);
        String list = program.request("GET", base, session, null).body;
        assertTrue(list, list.contains("vs2:vol3"));
        // Takes the first primaryKey in the list, so this assumes the new relation is the first
        // one listed.
        String id = field(list, "primaryKey");
        // The actions run in this order, each on the state the previous one left. break comes
        // before resync, and resync brings the relation back to snapmirrored.
        for (String action : new String[] { "update", "quiesce", "resume", "break", "resync", "check", "abort" }) {
            ok(program.request("POST", base + "/" + id + "?action=" + action, session, "{}"));
        }
        // The PUT changes the policy and schedule. The read after it checks both the state and the
        // new policy.
        ok(program.request("PUT", base + "/" + id, session, "{\"policy\":\"XDPDefault\",\"schedule\":\"hourly\"}"));
        String read = program.request("GET", base + "/" + id, session, null).body;
        assertTrue(read, read.contains("snapmirrored") && read.contains("\"policy\":\"XDPDefault\""));
        // Promote reverses the relation, so afterwards it is found under the name
        // vs2:vol3=>vs1:vol2 with a new primaryKey.
        ok(program.request("POST", base + "/" + id + "?action=promote", session, "{}"));
        list = program.request("GET", base, session, null).body;
        String promoted = fieldOf(list, "vs2:vol3=>vs1:vol2", "primaryKey");
        ok(program.request("DELETE", base + "/" + promoted, session, null));
        // After deleting the promoted relation, nothing involving vs2:vol3 may remain in the list.
        assertTrue(!program.request("GET", base, session, null).body.contains("vs2:vol3"));
    }

    static String volumeId(String name) throws Exception {
        // Looks up a volume id in the system-wide volume list by its name.
        return fieldOf(program.request("GET", BASE + netappId + "/volume", session, null).body, name, "volumeId");
    }

    @Test
    public void createsChangesAndDeletesAnNfsExport() throws Exception {
        String base = BASE + netappId + "/volume/" + volumeId("vol2") + "/nfsexport";
        Response created = program.request("POST", base, session, "{\"pathname\":\"/vol/vol2\",\"rules\":[{\"secFlavor\":[\"sys\"],"
                + "\"readWrite\":[{\"name\":\"10.1.0.0/16\"}],\"root\":[{\"name\":\"10.1.0.0/16\"}]}]}");
        assertEquals(created.toString(), 201, created.status);
        String id = field(created.body, "id");
        assertTrue(program.request("GET", base, session, null).body.contains("\"pathname\":\"/vol/vol2\""));
        // owningVfiler must be vs1, the vserver that owns vol2, as in the snapmirror test.
        assertTrue(program.request("GET", base + "/" + id, session, null).body.contains("\"owningVfiler\":\"vs1\""));
        // The PUT replaces the rules with a single read-only rule for another subnet.
        ok(program.request("PUT", base + "/" + id, session, "{\"pathname\":\"/vol/vol2\",\"rules\":[{\"secFlavor\":[\"sys\"],"
                + "\"readOnly\":[{\"name\":\"10.2.0.0/16\"}]}]}"));
        ok(program.request("DELETE", base + "/" + id, session, null));
        // After the delete, no export for /vol/vol2 may remain in the list.
        assertTrue(!program.request("GET", base, session, null).body.contains("\"pathname\":\"/vol/vol2\""));
    }

    /** A rule that only lists read-only hosts reaches the storage system with them. */
    @Test
    public void exportsToReadOnlyHostsAlone() throws Exception {
        String base = BASE + netappId + "/volume/" + volumeId("vol3") + "/nfsexport";
        Response created = program.request("POST", base, session, "{\"pathname\":\"/vol/vol3\",\"rules\":[{\"secFlavor\":[\"sys\"],"
                + "\"readOnly\":[{\"name\":\"10.3.0.0/16\"}]}]}");
        assertEquals(created.toString(), 201, created.status);
        // Goes around the REST API and calls the shared server directly with manage API version
        // 1.31. It uses the same port and credentials the system was registered with, so it reads
        // the rules exactly as they were stored.
        NaServer storage = new NaServer("127.0.0.1", 1, 31);
        storage.setPort(ontap.getAddress().getPort());
        storage.setAdminUser("admin", "netapp1!");
        // Asks for the export rules of /vol/vol3 only.
        NaElement list = new NaElement("nfs-exportfs-list-rules-2");
        list.addNewChild("pathname", "/vol/vol3");
        String rules = storage.invokeElem(list).toString();
        // The reply's XML must contain a read-only element holding the subnet, which shows the
        // read-only hosts were not dropped.
        assertTrue(rules, rules.contains("<read-only>") && rules.contains("10.3.0.0/16"));
        // Deletes the export through the REST API, using the id from the create response.
        ok(program.request("DELETE", base + "/" + field(created.body, "id"), session, null));
    }

    @Test
    public void listsProtocols() throws Exception {
        Response protocols = program.request("GET", BASE + netappId + "/vserver/" + vserverId("vs1") + "/protocol", session, null);
        assertEquals(protocols.toString(), 200, protocols.status);
        // Lists vs1's protocols, which must include cifs.
        assertTrue(protocols.body, protocols.body.contains("cifs"));
        Response nfs = program.request("GET", BASE + netappId + "/vserver/" + vserverId("vs1") + "/protocol/nfs", session, null);
        // nfs on vs1 reports the address 192.168.10.11.
        assertTrue(nfs.body, nfs.body.contains("192.168.10.11"));
        String all = program.request("GET", BASE + netappId + "/protocol/nfs", session, null).body;
        assertTrue(all, all.contains("192.168.10.11") && all.contains("192.168.10.12"));
    }

    @Test
    public void browsesDownloadsAndRestoresFilesAndMakesDirectories() throws Exception {
        String base = BASE + netappId + "/volume/" + volumeId("vol1");
        // Lists the root of vol1, which must contain the docs directory and notes.txt.
        String root = program.request("GET", base + "/file?action=dir&path=/", session, null).body;
        assertTrue(root, root.contains("\"docs\"") && root.contains("\"notes.txt\""));
        assertTrue(program.request("GET", base + "/file?action=dir&path=/docs", session, null).body.contains("readme.txt"));
        // The live file and the same path under a snapshot have different contents. This shows the
        // snapshot path reads the snapshot's copy, not the live volume.
        assertEquals("second notes\n", program.request("GET", base + "/file?action=download&path=/notes.txt", session, null).body);
        assertEquals("first notes\n", program.request("GET", base + "/snapshot/daily.2024-01-01_0010/file?action=download&path=/notes.txt",
                session, null).body);

        // Makes a directory, checks through stat that it is a DIRECTORY, deletes it with 204, and
        // then stat must fail.
        Response made = program.request("POST", base + "/file?action=createdir&path=/restore", session, null);
        assertEquals(made.toString(), 201, made.status);
        assertTrue(program.request("GET", base + "/file?action=stat&path=/restore", session, null).body.contains("DIRECTORY"));
        assertEquals(204, program.request("DELETE", base + "/file?path=/restore", session, null).status);
        assertTrue(program.request("GET", base + "/file?action=stat&path=/restore", session, null).status >= 400);
        // a file is no directory to list, and no content to download for a directory
        assertTrue(program.request("GET", base + "/file?action=dir&path=/notes.txt", session, null).status >= 400);
        assertTrue(program.request("GET", base + "/file?action=download&path=/docs", session, null).status >= 400);
    }

    /** A listed entry whose name holds an ampersand and a space links to its own stat, followed as given. */
    @Test
    public void aListedEntryLinksToItsOwnStatWithAnAmpersandInItsName() throws Exception {
        String base = BASE + netappId + "/volume/" + volumeId("vol1");
        // The path is form-encoded: %2F is "/", %26 is "&" and "+" is a space, so the directory
        // made is "/R&D plans".
        assertEquals(201, program.request("POST", base + "/file?action=createdir&path=%2FR%26D+plans", session, null).status);
        String root = program.request("GET", base + "/file?action=dir&path=/", session, null).body;
        // Pulls the href of a stat link whose path contains R and drops the scheme and host so
        // that request can follow it. (?s) lets .* span newlines. The leading greedy .* picks the
        // last such href in the body. If nothing matches, replaceAll returns the whole body, and
        // the stat request then fails the status check.
        String self = root.replaceAll("(?s).*\"href\":\"http://[^/]+(/api/netapp/[^\"]*file\\?action=stat&path=[^\"]*R[^\"]*)\".*", "$1");
        Response stat = program.request("GET", self, session, null);
        String listing = program.request("GET", base + "/file?action=dir&path=%2FR%26D+plans", session, null).body;
        // Takes the self link at the very start of the listing body, again without scheme and
        // host, to check that it can be followed as given.
        String own = listing.replaceAll("(?s)^\\{\"links\":\\{\"self\":\\{\"rel\":\"self\",\"href\":\"http://[^/]+(/api/netapp/[^\"]*)\".*", "$1");
        Response ownStat = program.request("GET", own, session, null);
        // The directory is deleted before any assertion on the results, so a failing check does
        // not leave it on vol1.
        assertEquals(204, program.request("DELETE", base + "/file?path=%2FR%26D+plans", session, null).status);
        assertEquals(self, 200, stat.status);
        // The stat body must show the decoded name with its ampersand and space, which proves the
        // link's encoding survived the round trip.
        assertTrue(stat.body, stat.body.contains("\"R&D plans\"") && stat.body.contains("DIRECTORY"));
        assertEquals(own, 200, ownStat.status);
    }

    /** The snapvault API is the 7-Mode one: on a cluster it lists none and makes none; a vault is a snapmirror relation. */
    @Test
    public void keepsAVaultAsASnapmirrorRelationOnACluster() throws Exception {
        Response vaults = program.request("GET", BASE + netappId + "/snapvault", session, null);
        // On the cluster the snapvault list still answers 200.
        assertEquals(vaults.toString(), 200, vaults.status);
        Response refused = program.request("POST", BASE + netappId + "/snapvault", session, "{\"source\":{\"volume\":\"vol1\"},"
                + "\"destination\":{\"aggregate\":\"aggr2\",\"volume\":\"vol1_vault\"}}");
        // The snapvault create is refused on the cluster.
        assertTrue(refused.toString(), refused.status >= 400);
        // The refused create must not leave its destination volume behind.
        assertTrue(!program.request("GET", BASE + netappId + "/volume", session, null).body.contains("vol1_vault"));

        String base = BASE + netappId + "/snapmirror";
        // On a cluster, a vault is a snapmirror relation with relationshipType vault. Its list
        // entry is named source=>destination.
        ok(program.request("POST", base, session, "{\"sourceVserver\":\"vs1\",\"sourceVolume\":\"vol1\",\"destinationVserver\":\"vs2\","
                + "\"destinationVolume\":\"cecx_sm_20240101_120000_vol2copy\",\"relationshipType\":\"vault\"}"));
        String list = program.request("GET", base, session, null).body;
        String id = fieldOf(list, "vs1:vol1=>vs2:cecx_sm_20240101_120000_vol2copy", "primaryKey");
        // The relation gets the XDPDefault policy without asking for one.
        assertTrue(program.request("GET", base + "/" + id, session, null).body.contains("XDPDefault"));
        ok(program.request("DELETE", base + "/" + id, session, null));
    }

    /** On a 7-Mode system the snapvault API makes, reads, runs and deletes relations; an unknown source volume makes none. */
    @Test
    public void createsRunsAndDeletesASnapvaultOnA7ModeSystem() throws Exception {
        // Sets up a second server in 7-Mode.
        Properties settings = OntapServerLauncher.settings();
        settings.setProperty("ontap.mode", "7");
        // Binding port 0 gets a free port from the OS. The socket is closed at the end of the try
        // so the launcher can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            settings.setProperty("ontap.port", String.valueOf(s.getLocalPort()));
        }
        HttpServer filer = OntapServerLauncher.start(settings);
        try {
            // Registers the 7-Mode server as its own system, with the credentials it accepts.
            Response registered = program.request("POST", BASE, session, system("filer1", filer, identity("admin", "netapp1!")));
            assertEquals(registered.toString(), 201, registered.status);
            String id = field(registered.body, "nodeId");
            String base = BASE + id + "/snapvault";
            // The vault goes from vol1 to qtree q1 of a new volume vol1_vault on aggr2, with a
            // transfer rate limit.
            Response created = program.request("POST", base, session, "{\"source\":{\"volume\":\"vol1\"},"
                    + "\"destination\":{\"aggregate\":\"aggr2\",\"volume\":\"vol1_vault\",\"qtree\":\"q1\"},"
                    + "\"configure\":{\"maxTransferRate\":1000}}");
            assertEquals(created.toString(), 201, created.status);
            // The destination path is built from the volume and qtree, here /vol/vol1_vault/q1.
            // The create response reports snapvaulted, while the list below reports source.
            assertTrue(created.body, created.body.contains("\"destinationPath\":\"/vol/vol1_vault/q1\"")
                    && created.body.contains("\"state\":\"snapvaulted\""));
            String vault = base + "/" + field(created.body, "primaryKey");
            String list = program.request("GET", base, session, null).body;
            assertTrue(list, list.contains("/vol/vol1_vault/q1") && list.contains("\"state\":\"source\""));
            for (String action : new String[] { "update", "resync", "abort" }) {
                // Each run action must return exactly 204.
                assertEquals(action, 204, program.request("POST", vault + "?action=" + action, session, "{}").status);
            }
            ok(program.request("PUT", vault, session, "{\"maxTransferRate\":2000,\"triesCount\":3}"));
            String read = program.request("GET", vault, session, null).body;
            // The last transfer is the resync from the loop above, and the rate is 2000 from the
            // PUT.
            assertTrue(read, read.contains("\"lastTransferType\":\"resync\"") && read.contains("\"maxTransferRate\":2000"));
            // A schedule is a sub-resource of the vault, with its own primaryKey.
            Response schedule = program.request("POST", vault + "/schedule", session, "{\"scheduleName\":\"sv_daily\",\"retentionCount\":7}");
            assertEquals(schedule.toString(), 201, schedule.status);
            String scheduleUrl = vault + "/schedule/" + field(schedule.body, "primaryKey");
            assertTrue(program.request("GET", vault + "/schedule", session, null).body.contains("\"scheduleName\":\"sv_daily\""));
            ok(program.request("PUT", scheduleUrl, session, "{\"retentionCount\":14}"));
            String readSchedule = program.request("GET", scheduleUrl, session, null).body;
            // The read shows the retention changed by the PUT and the destination volume the
            // schedule applies to.
            assertTrue(readSchedule, readSchedule.contains("\"retentionCount\":14") && readSchedule.contains("\"volumeName\":\"vol1_vault\""));
            assertEquals(204, program.request("DELETE", scheduleUrl, session, null).status);
            assertTrue(!program.request("GET", vault + "/schedule", session, null).body.contains("sv_daily"));
            // Deleting the vault also removes its destination volume, as the volume list check
            // that follows shows.
            assertEquals(204, program.request("DELETE", vault, session, null).status);
            assertTrue(!program.request("GET", base, session, null).body.contains("vol1_vault"));
            assertTrue(!program.request("GET", BASE + id + "/volume", session, null).body.contains("vol1_vault"));

            // the relation fails (no such qtree on the primary): the destination volume made for it is destroyed
            Response refused = program.request("POST", base, session, "{\"source\":{\"volume\":\"vol1\",\"qtree\":\"none\"},"
                    + "\"destination\":{\"aggregate\":\"aggr2\",\"volume\":\"vol1_vault2\"}}");
            // Exactly 400, and the body must name NetappObjectNotFoundException for the missing
            // qtree.
            assertEquals(refused.toString(), 400, refused.status);
            assertTrue(refused.body, refused.body.contains("NetappObjectNotFoundException"));
            String volumes = program.request("GET", BASE + id + "/volume", session, null).body;
            assertTrue(volumes, volumes.contains("\"name\":\"vol1\"") && !volumes.contains("vol1_vault2"));
        } finally {
            filer.stop(0);
        }
    }

    /** A change to an igroup whose key names none fails, and closes every storage session that it opened. */
    @Test
    public void anIgroupChangeWithAnUnknownKeyClosesItsSessions() throws Exception {
        // Calls the query bean directly, without HTTP, so the session logger can be watched on
        // this thread.
        NetappQuery query = program.bean(NetappQuery.class);
        AuthorizationLib auth = program.bean(AuthorizationLib.class);
        // The appender must be started, or logback drops the events sent to it.
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        // The cast works because logback is the SLF4J binding here. Attaching to the session
        // class's logger captures its connect and remove messages.
        Logger sessions = (Logger) LoggerFactory.getLogger(NetappSessionImpl.class);
        sessions.addAppender(log);
        // A direct call has no request to carry the session, so the authorization context is set
        // by hand and reset in finally.
        auth.setAuthenticationContext(session);
        try {
            // All four changes target the igroup "none" on the shared system. Each must throw a
            // RuntimeException, and the fail after run catches any change that succeeds.
            for (Runnable change : new Runnable[] { () -> query.deleteIGroup(netappId, null, "none", false),
                    () -> query.updateIGroup(netappId, null, "none", "os-type", "linux", false),
                    () -> query.addIGroup(netappId, null, "none", "iqn.1998-01.com.example:host1", false),
                    () -> query.removeIGroup(netappId, null, "none", "iqn.1998-01.com.example:host1", false) }) {
                try {
                    change.run();
                    fail("an unknown igroup was changed");
                } catch (RuntimeException expected) {
                }
            }
        } finally {
            // Resetting and detaching in finally keeps the context and the appender from reaching
            // other tests.
            auth.resetAuthenticationContext();
            sessions.detachAppender(log);
        }
        String thread = Thread.currentThread().getName();
        // Only events from this thread are counted, since other threads may open sessions at the
        // same time.
        long opened = log.list.stream().filter(e -> e.getThreadName().equals(thread) && e.getFormattedMessage().startsWith("** Connection Established")).count();
        long closed = log.list.stream().filter(e -> e.getThreadName().equals(thread) && e.getFormattedMessage().startsWith("** Removing session")).count();
        // opened > 0 ensures sessions were opened at all, so the equal counts below are not
        // trivially 0 == 0.
        assertTrue(log.list.toString(), opened > 0);
        assertEquals(log.list.toString(), opened, closed);
    }

    /** Requests that lack what the storage system needs are refused before anything is made. */
    @Test
    public void refusesIncompleteCreateRequests() throws Exception {
        // vs8 has no nameServerSwitches at all and must get 400 with NetappInvalidInputException.
        Response vserver = program.request("POST", BASE + netappId + "/vserver", session, "{\"name\":\"vs8\",\"rootVolume\":\"vs8_root\","
                + "\"rootVolumeAggregate\":\"aggr1\",\"rootVolumeSecurityStyle\":\"unix\"}");
        assertEquals(vserver.toString(), 400, vserver.status);
        assertTrue(vserver.body, vserver.body.contains("NetappInvalidInputException"));
        // tape is not an accepted storageType, so this volume create gets 400.
        Response volume = program.request("POST", BASE + netappId + "/vserver/" + vserverId("vs2") + "/volume", session,
                "{\"name\":\"odd\",\"aggregate\":\"aggr2\",\"size\":1073741824,\"storageType\":\"tape\"}");
        assertEquals(volume.toString(), 400, volume.status);
        // A snapmirror with a source but no destination gets 400.
        Response mirror = program.request("POST", BASE + netappId + "/snapmirror", session, "{\"sourceVserver\":\"vs1\",\"sourceVolume\":\"vol2\"}");
        assertEquals(mirror.toString(), 400, mirror.status);
        // The addrule request has a label but no keep count, so it gets 400 even on the existing
        // DPDefault policy.
        Response rule = program.request("POST", BASE + netappId + "/vserver/" + vserverId("vs1") + "/snapmirrorpolicy/DPDefault?action=addrule",
                session, "{\"snapmirrorLabel\":\"weekly\"}");
        assertEquals(rule.toString(), 400, rule.status);
        String vservers = program.request("GET", BASE + netappId + "/vserver", session, null).body;
        // Neither refused create may have left a vserver vs8 or a volume named odd behind.
        assertTrue(vservers, !vservers.contains("vs8") && !program.request("GET", BASE + netappId + "/volume", session, null).body.contains("\"odd\""));
    }
}
