/*
 * Drives the vSphere REST API end to end through the running Program, against two servers started
 * with VcenterServerLauncher on loopback ports. Setup signs in once, creates a default site and
 * registers one server; that registration's id is shared by the browsing, snapshot, credential and
 * disk tests, so a change one of them makes stays visible to the others. The other server is
 * registered only inside tests, for the full lifecycle and for the refused login. Bodies are
 * checked by substring, and ids needed later (the vsphereId, the vCenter uuid prefix, snapshot
 * links) are cut out of the JSON with regular expressions.
 */
package com.melrotra.dp.xsb.api.vsphere.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

import stubs.VcenterServerLauncher;

/**
 * vCenters over HTTP against two vCenter stand-ins (a vCenter can be registered once): registering
 * one (its address and an identity user), browsing the inventory of the other, and a snapshot of a
 * VM with its task.
 */
public class VsphereControllerTest {

    @ClassRule
    public static final Program program = new Program();

    /**
     * Resource paths are this base plus a vsphereId and then a sub-collection such as
     * "/datacenter" or "/vm/<uuid>".
     */
    private static final String BASE = "/api/vsphere/";
    /**
     * Server registered only by tests that make their own registration; its port is kept in port.
     */
    private static VcenterServerLauncher vcenter;
    /**
     * Server registered once in start(); tests that snapshot a VM or detach a disk change its
     * state for all later tests in the class.
     */
    private static VcenterServerLauncher browsed;
    /**
     * The port that start() returned for vcenter when asked for port 0; it goes into registration
     * bodies.
     */
    private static int port;
    /**
     * Session from signIn, sent with every request.
     */
    private static String session;
    /**
     * The vsphereId of the browsed server's registration.
     */
    private static String browsedId;

    @BeforeClass
    public static void start() throws Exception {
        // Both servers are built with this user and password, so an identity user with the same
        // pair can log in, and any other password is refused.
        vcenter = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        port = vcenter.start("127.0.0.1", 0);
        browsed = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        int browsedPort = browsed.start("127.0.0.1", 0);
        // Signing in comes before the site and the identity user, because both are made with this
        // session.
        session = program.signIn();
        // A default site must exist (201) before the first registration.
        Response site = program.request("POST", "/api/site/", session, "{\"name\":\"Primary\",\"defaultSite\":true}");
        assertEquals(site.toString(), 201, site.status);
        // The identity user is made with the same pair the browsed server accepts.
        browsedId = register("vc-browse", browsedPort, identityUser("administrator@vsphere.local", "vmware"));
    }

    @AfterClass
    public static void stop() {
        // Both servers are stopped after the last test; the Program rule ends after this.
        vcenter.stop();
        browsed.stop();
    }

    /** An identity user made over the identity API; its href. */
    private static String identityUser(String name, String password) throws Exception {
        return program.identityUser(session, name, name, password);
    }

    private static String register(String name, int port, String userHref) throws Exception {
        Response created = program.request("POST", BASE, session, "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + port
                + ",\"sslConnection\":false,\"user\":{\"href\":\"" + userHref + "\"}}");
        assertEquals(created.toString(), 201, created.status);
        return field(created.body, "vsphereId");
    }

    /**
     * Finds the first "name":"value" pair whose value is a non-empty JSON string, failing with the
     * body as message otherwise; for {"vsphereId":"abc"} and name vsphereId it returns abc, while
     * numeric or null values never match.
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]+)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    @Test
    public void registersListsReadsUpdatesAndUnregistersAVcenter() throws Exception {
        // Registers the vcenter server, not the shared one, so deleting it at the end leaves
        // browsedId valid.
        String id = register("vc-crud", port, identityUser("administrator@vsphere.local", "vmware"));

        Response list = program.request("GET", BASE, session, null);
        assertTrue(list.toString(), list.body.contains("\"vc-crud\""));
        Response read = program.request("GET", BASE + id, session, null);
        assertEquals(read.toString(), 200, read.status);
        // The read must carry the version string the server reports.
        assertTrue(read.body, read.body.contains("VMware vCenter Server 6.0.0"));

        // The PUT body holds only the comment, and the response must echo it.
        Response updated = program.request("PUT", BASE + id, session, "{\"comment\":\"lab\"}");
        assertEquals(updated.toString(), 200, updated.status);
        assertTrue(updated.body, updated.body.contains("\"comment\":\"lab\""));

        // 204 on delete followed by 404 on read shows the registration is gone.
        assertEquals(204, program.request("DELETE", BASE + id, session, null).status);
        assertEquals(404, program.request("GET", BASE + id, session, null).status);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Response refused = program.request("POST", BASE, session, "{\"name\":\"vc-bad\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + port
                + ",\"sslConnection\":false,\"user\":{\"href\":\"" + identityUser("administrator@vsphere.local", "wrong") + "\"}}");
        // Any status from 400 up is accepted; the body must name the login exception.
        assertTrue(refused.toString(), refused.status >= 400);
        assertTrue(refused.body, refused.body.contains("VsphereVijavaInvalidLoginException"));
        // The list is fetched twice, the first time only for the failure message; the refused
        // registration must not have been stored.
        assertTrue(program.request("GET", BASE, session, null).body, !program.request("GET", BASE, session, null).body.contains("vc-bad"));
    }

    @Test
    public void browsesTheInventory() throws Exception {
        String id = browsedId;
        // Each inventory collection under the shared registration must name an object the server
        // holds.
        Response datacenters = program.request("GET", BASE + id + "/datacenter", session, null);
        assertTrue(datacenters.toString(), datacenters.body.contains("\"DC1\""));
        Response hosts = program.request("GET", BASE + id + "/host", session, null);
        assertTrue(hosts.toString(), hosts.body.contains("esx1.example.local"));
        Response clusters = program.request("GET", BASE + id + "/cluster", session, null);
        assertTrue(clusters.toString(), clusters.body.contains("Cluster1"));
        Response datastores = program.request("GET", BASE + id + "/datastore", session, null);
        assertTrue(datastores.toString(), datastores.body.contains("datastore1"));
        Response networks = program.request("GET", BASE + id + "/network", session, null);
        assertTrue(networks.toString(), networks.body.contains("VM Network"));
        // The VM folder's content and the cluster's resource pool hold both VMs (ids: the vCenter's uuid and the object).
        Matcher vcenterUuid = Pattern.compile("\"([0-9a-f-]{36})\\.datacenter-2\"").matcher(datacenters.body);
        assertTrue(datacenters.body, vcenterUuid.find());
        Response folder = program.request("GET", BASE + id + "/folder/" + vcenterUuid.group(1) + ".group-v3/content", session, null);
        assertTrue(folder.toString(), folder.body.contains("\"web01\"") && folder.body.contains("\"db01\""));
        Response pool = program.request("GET", BASE + id + "/resourcepool/" + vcenterUuid.group(1) + ".resgroup-8/vm", session, null);
        assertTrue(pool.toString(), pool.body.contains("\"web01\"") && pool.body.contains("\"db01\""));
        Response poolContent = program.request("GET", BASE + id + "/resourcepool/" + vcenterUuid.group(1) + ".resgroup-8/content", session, null);
        // The pool's content must hold both its child pool Pool1 and VM web01, with status 200.
        assertTrue(poolContent.toString(), poolContent.status == 200 && poolContent.body.contains("\"Pool1\"") && poolContent.body.contains("\"web01\""));
        Response vapps = program.request("GET", BASE + id + "/vapp", session, null);
        assertTrue(vapps.toString(), vapps.body.contains("\"vApp1\""));
        Response datastoreClusters = program.request("GET", BASE + id + "/datastorecluster", session, null);
        assertTrue(datastoreClusters.toString(), datastoreClusters.body.contains("\"DatastoreCluster1\""));

        Response vms = program.request("GET", BASE + id + "/vm", session, null);
        assertTrue(vms.toString(), vms.body.contains("web01") && vms.body.contains("db01"));
        // A VM's id is its uuid.
        String vmId = "4210a1b2-0000-0000-0000-000000000021";
        // The VM list must contain the uuid, so the per-VM paths below refer to a listed VM.
        assertTrue(vms.body, vms.body.contains(vmId));
        Response disks = program.request("GET", BASE + id + "/vm/" + vmId + "/vdisk", session, null);
        assertTrue(disks.toString(), disks.body.contains("Hard disk 1"));
        Response nics = program.request("GET", BASE + id + "/vm/" + vmId + "/vnic", session, null);
        assertTrue(nics.toString(), nics.body.contains("Network adapter 1"));
    }

    @Test
    public void listsTheVmsOfTheRootFolderWithTheirGuestInfo() throws Exception {
        Response datacenters = program.request("GET", BASE + browsedId + "/datacenter", session, null);
        // Same uuid extraction as in browsesTheInventory, needed to build the root folder id
        // group-d1.
        Matcher vcenterUuid = Pattern.compile("\"([0-9a-f-]{36})\\.datacenter-2\"").matcher(datacenters.body);
        assertTrue(datacenters.body, vcenterUuid.find());
        // includeGuestInfo=true must add a guestInfo object to the VMs listed.
        Response vms = program.request("GET", BASE + browsedId + "/folder/" + vcenterUuid.group(1) + ".group-d1/vm?includeGuestInfo=true", session, null);
        assertTrue(vms.toString(), vms.body.contains("\"web01\"") && vms.body.contains("\"guestInfo\":{"));
    }

    @Test
    public void snapshotsAVmWithItsTask() throws Exception {
        String id = browsedId;
        // A different VM from the one the credential test uses.
        String vmId = "4210a1b2-0000-0000-0000-000000000022";

        // createSnapshot is accepted with 202, and the snapshot appears later, so it is polled
        // below.
        Response accepted = program.request("POST", BASE + id + "/vm/" + vmId + "?action=createSnapshot", session,
                "{\"snapshotName\":\"before-patch\",\"description\":\"monthly\"}");
        assertEquals(accepted.toString(), 202, accepted.status);

        Response snapshots = null;
        // Polls up to 50 times 200 ms apart, about 10 s, until the list names the snapshot; after
        // the loop snapshots holds the last response, and the assertion fails if it never
        // appeared.
        for (int i = 0; i < 50; i++) {
            snapshots = program.request("GET", BASE + id + "/vm/" + vmId + "/snapshot", session, null);
            if (snapshots.body.contains("before-patch")) {
                break;
            }
            Thread.sleep(200);
        }
        assertTrue(snapshots.toString(), snapshots.body.contains("before-patch"));
        // The snapshot read by its link names itself.
        Matcher link = Pattern.compile("\"href\":\"http://[^/]+(/api/vsphere/" + id + "/snapshot/[^\"]+)\"").matcher(snapshots.body);
        assertTrue(snapshots.body, link.find());
        Response snapshot = program.request("GET", link.group(1), session, null);
        // The body must hold that path followed by the characters that close its href object and
        // open an "up" entry, so the snapshot's own link is the path it was read from.
        assertTrue(snapshot.toString(), snapshot.body.contains("before-patch") && snapshot.body.contains(link.group(1) + "\"},\"up\""));
    }

    @Test
    public void testsAVmCredentialInItsGuest() throws Exception {
        String vm = BASE + browsedId + "/vm/4210a1b2-0000-0000-0000-000000000021";
        // Stores a credential for the VM as an identity user with the pair root/vmware.
        Response created = program.request("POST", vm + "/credential", session, "{\"user\":{\"href\":\"" + identityUser("root", "vmware") + "\"}}");
        assertEquals(created.toString(), 201, created.status);
        // An empty body tests with the stored credential and must give 204.
        Response tested = program.request("POST", vm + "?action=test", session, "{}");
        assertEquals(tested.toString(), 204, tested.status);

        // A user given in the body, here with a wrong password, must give 400 naming
        // VmTestException.
        Response refused = program.request("POST", vm + "?action=test", session, "{\"user\":{\"href\":\"" + identityUser("root", "wrong") + "\"}}");
        assertEquals(refused.toString(), 400, refused.status);
        assertTrue(refused.body, refused.body.contains("VmTestException"));
    }

    @Test
    public void detachesADiskFromAVm() throws Exception {
        String vmDisks = BASE + browsedId + "/vm/4210a1b2-0000-0000-0000-000000000022/vdisk";
        // Precondition: the VM has the disk before it is detached.
        assertTrue(program.request("GET", vmDisks, session, null).body.contains("Hard disk 1"));

        // The disk is chosen by uuid; independentDiskOnly is false.
        Response detached = program.request("POST", BASE + browsedId + "/vm/4210a1b2-0000-0000-0000-000000000022?action=detachDisk", session,
                "{\"uuid\":\"6000C29000000000000000000000022\",\"independentDiskOnly\":false}");
        assertEquals(detached.toString(), 204, detached.status);
        Response disks = program.request("GET", vmDisks, session, null);
        assertTrue(disks.toString(), !disks.body.contains("Hard disk 1"));
    }

    @Test
    public void linksTheVappsOfAResourcePoolToThatPool() throws Exception {
        Response datacenters = program.request("GET", BASE + browsedId + "/datacenter", session, null);
        Matcher vcenterUuid = Pattern.compile("\"([0-9a-f-]{36})\\.datacenter-2\"").matcher(datacenters.body);
        assertTrue(datacenters.body, vcenterUuid.find());
        // Pool id built from the vCenter uuid and object resgroup-30.
        String pool = BASE + browsedId + "/resourcepool/" + vcenterUuid.group(1) + ".resgroup-30";
        Response vapps = program.request("GET", pool + "/vapp", session, null);
        assertTrue(vapps.toString(), vapps.body.contains("\"vApp1\""));
        // The vApp's link must be the vapp collection under this pool, and no link may use the
        // pool's id as a vApp id.
        assertTrue(vapps.body, vapps.body.contains(pool + "/vapp\"") && !vapps.body.contains("/vapp/" + vcenterUuid.group(1) + ".resgroup-30"));
    }
}
