package com.melrotra.dp.xsb.api.vsphere.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderSession;
import com.melrotra.dp.xsb.vsphereprovider.vijava.VsphereProviderUtils;

import stubs.VcenterServerLauncher;

/**
 * A VM's backup over HTTP against the vCenter stand-in (its datastore files on https port 443): web01 cloned from its
 * snapshot to a copy whose files stay on the datastore, a backup cancelled while its clone runs, and one of a VM that
 * vCenter does not hold.
 */
public class VsphereVmBackupTest {

    @ClassRule
    public static final Program program = new Program();

    private static VcenterServerLauncher vcenter;
    private static int port;
    private static String session;
    private static String vms;

    @BeforeClass
    public static void start() throws Exception {
        vcenter = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        port = vcenter.start("127.0.0.1", 0);
        session = program.signIn();
        assertEquals(201, program.request("POST", "/api/site/", session, "{\"name\":\"Primary\",\"defaultSite\":true}").status);
        Response created = program.request("POST", "/api/vsphere/", session, "{\"name\":\"vc\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + port
                + ",\"sslConnection\":false,\"user\":{\"href\":\""
                + program.identityUser(session, "administrator@vsphere.local", "administrator@vsphere.local", "vmware") + "\"}}");
        assertEquals(created.toString(), 201, created.status);
        Matcher id = Pattern.compile("\"vsphereId\":\"([^\"]+)\"").matcher(created.body);
        assertTrue(created.body, id.find());
        vms = "/api/vsphere/" + id.group(1) + "/vm/";
    }

    @AfterClass
    public static void stop() {
        vcenter.stop();
    }

    /** Starts a backup of the VM to a copy of that name in web01's folder and pool, on datastore1; its timestamp. */
    private static String backup(String vmId, String copy) throws Exception {
        Response started = program.request("POST", vms + vmId + "?action=backup", session, "{\"destinationVMFolderMoId\":\"group-v3\","
                + "\"destinationResourcePoolMoId\":\"resgroup-8\",\"destinationVMName\":\"" + copy + "\",\"datastores\":{\"datastore1\":\"datastore1\"}}");
        assertEquals(started.toString(), 200, started.status);
        Matcher timestamp = Pattern.compile("\"timestamp\":\"([^\"]+)\"").matcher(started.body);
        assertTrue(started.body, timestamp.find());
        return timestamp.group(1);
    }

    /** The backup's result once it has ended (its status is no longer running). */
    private static String result(String vmId, String timestamp) throws Exception {
        Response result = null;
        for (int i = 0; i < 60 && (result == null || result.body.contains("\"status\":\"running\",\"percentage\"")); i++) {
            Thread.sleep(500);
            result = program.request("GET", vms + vmId + "?backup=" + timestamp, session, null);
        }
        return result.body;
    }

    @Test
    public void backsUpWeb01() throws Exception {
        String result = result("4210a1b2-0000-0000-0000-000000000021", backup("4210a1b2-0000-0000-0000-000000000021", "web01-backup"));
        assertTrue(result, result.contains("\"status\":\"complete\",\"percentage\":100"));
        assertTrue(result, result.contains("\"status\":\"complete\",\"closeState\":null,\"dstCloseState\":null,\"label\":\"Hard disk 1\""));
        assertTrue(result, result.contains("\"sourcePath\":\"[datastore1] web01/web01.vmdk\""));
        assertTrue(result, result.contains("\"destinationPath\":\"[datastore1] web01-backup/web01-backup.vmdk\""));
        assertTrue(result, result.contains("\"vmxBackup\":\"[datastore1] web01-backup/web01-backup-backup.vmx\""));
        // The copy is unregistered, its files kept; web01 keeps no backup snapshot.
        assertTrue(!program.request("GET", vms, session, null).body.contains("web01-backup"));
        assertTrue(!program.request("GET", vms + "4210a1b2-0000-0000-0000-000000000021/snapshot", session, null).body.contains("SPPBackup"));
    }

    @Test
    public void cancelsARunningBackup() throws Exception {
        String vm = "4210a1b2-0000-0000-0000-000000000022";
        String timestamp = backup(vm, "db01-backup");
        Response running = null;
        for (int i = 0; i < 50 && (running == null || !running.body.contains("\"status\":\"running\",\"closeState\"")); i++) {
            Thread.sleep(100);
            running = program.request("GET", vms + vm + "?backup=" + timestamp, session, null);
        }
        assertTrue(running.body, running.body.contains("\"status\":\"running\",\"closeState\""));
        assertEquals(204, program.request("DELETE", vms + vm + "?backup=" + timestamp, session, null).status);
        String result = result(vm, timestamp);
        // The result says cancelled, then the provider's exception takes its place.
        assertTrue(result, result.contains("\"status\":\"cancelled\"") || result.contains("\"exception\":\"com.melrotra.dp.xsb.vsphereprovider.exception.VsphereJobCancelledException\""));
        assertTrue(!program.request("GET", vms, session, null).body.contains("db01-backup"));
    }

    @Test
    public void aVmThatVcenterDoesNotHoldIsNotFound() throws Exception {
        Response refused = program.request("POST", vms + "4210a1b2-0000-0000-0000-000000000099?action=backup", session,
                "{\"destinationVMFolderMoId\":\"group-v3\",\"destinationResourcePoolMoId\":\"resgroup-8\",\"destinationVMName\":\"x\","
                        + "\"datastores\":{\"datastore1\":\"datastore1\"}}");
        assertEquals(refused.toString(), 404, refused.status);
        assertTrue(refused.body, refused.body.contains("VsphereFindVmFromIdException"));
    }

    /** A client whose vCenter was registered with SSL reads no datastore file over a certificate it does not trust. */
    @Test
    public void anSslClientDoesNotTrustTheDatastoreFilesSelfSignedCertificate() throws Exception {
        VsphereProviderSession sessions = new VsphereProviderSession();
        VsphereClient client = sessions.openSession("127.0.0.1", "administrator@vsphere.local", "vmware", false, String.valueOf(port), null);
        // The stand-in's SDK answers over HTTP only: the client is marked as one that chose SSL.
        client.setSsl(true);
        try {
            VsphereProviderUtils.downloadDatastoreFile(client, "DC1", "127.0.0.1", "[datastore1] web01/web01.vmx", false, 5000, 5000, 1, 1);
            fail("the datastore file was read over a self-signed certificate");
        } catch (XSBException expected) {
        } finally {
            sessions.closeSession(client);
        }
    }
}
