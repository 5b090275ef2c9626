package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;

import stubs.VcenterServerLauncher;

/**
 * A VMware protection job run by the jobs part from a protection policy of a VM and its SLA, against the vCenter
 * stand-in, whose NFS datastore lies on a volume of the ONTAP stand-in.
 */
public class VmwareProtectionJobTest {

    @ClassRule
    public static final Program program = new Program();

    private static HttpServer ontap;
    private static VcenterServerLauncher vcenter;
    private static VcenterServerLauncher elsewhere;
    private static String session;
    private static String netappId;
    private static String vsphereId;
    private static String elsewhereId;

    @BeforeClass
    public static void register() throws Exception {
        ontap = Program.startOntap();
        session = program.signIn();
        netappId = program.registerOntap(session, ontap, true);
        // datastore1 is the NFS export of vol1 at the data address of vserver vs1.
        vcenter = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        vcenter.nfsDatastore("192.168.10.11", "/vol1");
        vsphereId = vsphere("vc1", vcenter);
        // Here datastore1 is an export of a file server that no registered storage system holds.
        elsewhere = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        elsewhere.nfsDatastore("192.168.99.99", "/export1");
        elsewhereId = vsphere("vc2", elsewhere);
    }

    /** Registers the vCenter stand-in, started on a free port, under that name; its id. */
    private static String vsphere(String name, VcenterServerLauncher launcher) throws Exception {
        Response vsphere = program.request("POST", "/api/vsphere/", session, "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                + launcher.start("127.0.0.1", 0) + ",\"sslConnection\":false,\"user\":{\"href\":\""
                + program.identityUser(session, name, "administrator@vsphere.local", "vmware") + "\"}}");
        assertEquals(vsphere.toString(), 201, vsphere.status);
        return field(vsphere.body, "vsphereId");
    }

    @AfterClass
    public static void stop() {
        vcenter.stop();
        elsewhere.stop();
        ontap.stop(0);
    }

    /** The id of a created object: the last "id" of its JSON (its spec's ids come first). */
    private static String id(String body) {
        return body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
    }

    /**
     * The job snapshots the VM on its vCenter, snapshots the NetApp volume of the VM's NFS datastore, records the
     * copy in the recovery catalog and ends completed, its log telling each step.
     */
    @Test
    public void protectionJobSnapshotsTheVolumeOfTheVmsDatastore() throws Exception {
        String ran = protect("web01", vsphereId);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\"") && ran.contains("END_POLICY_JOB"));
        // The log tells each step: the VM snapshot, the volume snapshot on the cluster, the catalog.
        assertTrue(ran, ran.contains("INFO_VM_SNAPSHOT_COMPLETE") && ran.contains("INFO_VOLUME_SNAPSHOT_CLUSTER")
                && ran.contains("INFO_CATALOGING_PROTECTED_OBJECTS"));
        Response volumes = program.request("GET", "/api/netapp/" + netappId + "/volume", session, null);
        String volumeId = volumes.body.substring(0, volumes.body.indexOf("\"name\":\"vol1\""))
                .replaceAll("(?s).*\"volumeId\":\"([^\"]+)\".*", "$1");
        Response snapshots = program.request("GET", "/api/netapp/" + netappId + "/volume/" + volumeId + "/snapshot", session, null);
        assertTrue(snapshots.body, snapshots.body.matches("(?s).*\"name\":\"[^\"]*_" + daily + "_[^\"]*\".*"));
        Response recorded = program.request("GET", "/api/endeavour/catalog/recovery/netappsnapshot?embed=(children(properties))", session, null);
        assertTrue(recorded.body, recorded.body.matches("(?s).*\"name\":\"[^\"]*_" + daily + "_[^\"]*\".*"));
    }

    /**
     * After a job the catalog side of the vSphere API (time=) lists the VM's version of it, with the links to its copies
     * and its recovery point; the version and the recovery point are read through those links.
     */
    @Test
    public void protectedVmHasAVersionWithItsRecoveryPoint() throws Exception {
        String ran = protect("web01-versions", vsphereId);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        String vmId = vmId(vsphereId);
        Response versions = program.request("GET", "/api/vsphere/" + vsphereId + "/vm/" + vmId + "/version?time=" + System.currentTimeMillis(), session, null);
        assertEquals(versions.toString(), 200, versions.status);
        // The version of this job's session (the other test may have protected the VM before).
        String versionId = "vm." + vmId + "." + field(ran, "sessionId");
        int at = versions.body.indexOf("\"id\":\"" + versionId + "\"");
        assertTrue(versions.body, at > 0);
        String versionBody = versions.body.substring(versions.body.lastIndexOf("{\"links\":", at));
        assertEquals(200, program.request("GET", link(versionBody, "copies"), session, null).status);
        Response version = program.request("GET", link(versionBody, "self").replaceAll("\\?.*", ""), session, null);
        assertTrue(version.toString(), version.status == 200 && version.body.contains("\"name\":\"web01\""));
        Response point = program.request("GET", link(versionBody, "recoverypoint"), session, null);
        assertTrue(point.toString(), point.status == 200 && versionBody.contains("\"recoveryPoint\":\"" + field(point.body, "id") + "\""));
        Response points = program.request("GET", "/api/vsphere/" + vsphereId + "/vm/" + vmId + "/recoverypoint?time=" + System.currentTimeMillis(), session, null);
        assertTrue(points.toString(), points.status == 200 && points.body.contains("\"id\":\"" + field(point.body, "id") + "\""));
    }

    /**
     * After a job the catalog side of the vSphere API (time=) lists the vCenter and reads the protected VM, its disks and,
     * through a disk's link, their datastore, as the job recorded them; the VM's datastores, the disk's VMs, and a version of
     * the datastore and one of the disk, lead back to the VM.
     */
    @Test
    public void catalogSideReadsTheProtectedVmItsDisksAndTheirDatastore() throws Exception {
        String ran = protect("web01-catalog", vsphereId);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        String time = "?time=" + System.currentTimeMillis();
        Response vspheres = program.request("GET", "/api/vsphere/" + time, session, null);
        assertTrue(vspheres.toString(), vspheres.status == 200 && vspheres.body.contains("\"name\":\"vc1\""));
        Response vm = program.request("GET", "/api/vsphere/" + vsphereId + "/vm/" + vmId(vsphereId) + time, session, null);
        // Its path, as the live API gives it, names its datacenter.
        assertTrue(vm.toString(), vm.status == 200 && vm.body.contains("\"name\":\"web01\"")
                && vm.body.contains("\"path\":\"vsphere:" + vsphereId + "/datacenter:"));
        Response disks = program.request("GET", link(vm.body, "vdisks"), session, null);
        assertTrue(disks.toString(), disks.status == 200 && disks.body.contains("\"name\":\"Hard disk 1\""));
        String datastoreLink = link(disks.body.substring(disks.body.indexOf("\"vdisks\":")), "datastore");
        Response datastore = program.request("GET", datastoreLink, session, null);
        assertTrue(datastore.toString(), datastore.status == 200 && datastore.body.contains("\"name\":\"datastore1\""));
        // The VM's own datastore list links that datastore too.
        Response datastores = program.request("GET", link(vm.body, "datastores"), session, null);
        assertTrue(datastores.toString(), datastores.status == 200 && datastores.body.contains(datastoreLink));
        // The disk's VM list holds the VM.
        Response diskVms = program.request("GET", link(disks.body.substring(disks.body.indexOf("\"vdisks\":")), "vms"), session, null);
        assertTrue(diskVms.toString(), diskVms.status == 200 && diskVms.body.contains("\"name\":\"web01\""));
        // A version of the datastore and one of the disk list the VM (the install store's vm rules).
        for (String of : new String[] {datastore.body, disks.body.substring(disks.body.indexOf("\"vdisks\":"))}) {
            Response versions = program.request("GET", link(of, "versions"), session, null);
            Response vms = program.request("GET", link(versions.body, "vms"), session, null);
            assertTrue(vms.toString(), vms.status == 200 && vms.body.contains("\"name\":\"web01\""));
        }
    }

    /** After a job the catalog side of the vSphere API (time=) lists the protected VM's vnic, with its id. */
    @Test
    public void catalogSideListsTheProtectedVmsVnics() throws Exception {
        String ran = protect("web01-vnics", vsphereId);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        String vmId = vmId(vsphereId);
        Response vnics = program.request("GET", "/api/vsphere/" + vsphereId + "/vm/" + vmId + "/vnic?time=" + System.currentTimeMillis(), session, null);
        assertTrue(vnics.toString(), vnics.status == 200 && vnics.body.contains("\"id\":\"" + vmId + ".4000\",\"name\":\"Network adapter 1\""));
    }

    /** After a job the catalog side of the vSphere API (time=) lists the hosts of a datacenter as that datacenter's. */
    @Test
    public void catalogSideListsTheHostsOfADatacenter() throws Exception {
        String ran = protect("web01-dchosts", vsphereId);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        String time = "?time=" + System.currentTimeMillis();
        Response vm = program.request("GET", "/api/vsphere/" + vsphereId + "/vm/" + vmId(vsphereId) + time, session, null);
        String hosts = "/api/vsphere/" + vsphereId + "/datacenter/"
                + vm.body.replaceAll("(?s).*\"path\":\"vsphere:" + vsphereId + "/datacenter:([^/\"]+).*", "$1") + "/host";
        Response listed = program.request("GET", hosts + time, session, null);
        assertEquals(listed.toString(), 200, listed.status);
        assertTrue(listed.body, link(listed.body, "self").startsWith(hosts + "?"));
    }

    /** The path of the first link of that name in the JSON. */
    private static String link(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\\{\"rel\":\"[^\"]*\",\"href\":\"http://[^/]+([^\"]+)\"").matcher(body);
        assertTrue(body, m.find());
        return m.group(1);
    }

    /** A VM whose NFS datastore no registered storage system serves is left unprotected, and the session ends failed. */
    @Test
    public void vmOnADatastoreOfNoRegisteredSystemIsNotProtected() throws Exception {
        String ran = protect("web01-elsewhere", elsewhereId);
        // The datastore is looked for among the storage systems, and no volume is snapshotted.
        assertTrue(ran, ran.contains("\"status\":\"FAILED\",\"statusDisplayName\"") && ran.contains("INFO_RESOLVING_NFS_DATASTORES")
                && !ran.contains("INFO_VOLUME_SNAPSHOT_CLUSTER"));
    }

    /** A policy source given without the include key is read like any other, and the job protects the VM. */
    @Test
    public void sourceWithoutIncludeKeyIsProtected() throws Exception {
        String ran = protect("web01-noinclude", vsphereId, false);
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\"") && ran.contains("INFO_VOLUME_SNAPSHOT_CLUSTER"));
    }

    /** The id of the vCenter's VM web01, read from the vSphere API. */
    private static String vmId(String vsphereId) throws Exception {
        Response vms = program.request("GET", "/api/vsphere/" + vsphereId + "/vm", session, null);
        // The VM's id comes before its name in its JSON.
        String before = vms.body.substring(0, vms.body.indexOf("\"name\":\"web01\""));
        return before.replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1");
    }

    /** The id the SLA API gave the daily snapshot sub policy of the last SLA made. */
    private static String daily;

    /**
     * An SLA of a daily snapshot (over the SLA API) and a protection policy of the vCenter's VM web01 under it, a job of the policy run
     * now; the session, its tasks and its log once it ends.
     */
    private static String protect(String name, String vsphereId) throws Exception {
        return protect(name, vsphereId, true);
    }

    /** As above, the policy's source given with or without its include key. */
    private static String protect(String name, String vsphereId, boolean include) throws Exception {
        String vmId = vmId(vsphereId);
        Response sla = program.request("POST", "/api/spec/storageprofile", session, "{\"name\":\"" + name + "-sla\",\"type\":\"netapp\","
                + "\"spec\":{\"subpolicy\":[{\"name\":\"daily\",\"type\":\"SNAPSHOT\","
                + "\"spec\":{\"source\":{\"primarysource\":true},\"option\":{\"retention\":{\"age\":7},\"vmsnapshot\":{\"takesnapshot\":true}}}}],\"option\":{}}}");
        assertEquals(sla.toString(), 201, sla.status);
        String slaId = field(sla.body, "id");
        daily = new ObjectMapper().readTree(sla.body).at("/spec/subpolicy/0/id").asText();
        Response policy = program.request("POST", "/api/endeavour/policy/", session, "{\"name\":\"" + name + "\",\"type\":\"protection\","
                + "\"serviceId\":\"" + ProtectionServiceProviderConstants.POLICY_TYPE + "\",\"spec\":{\"source\":[{\"href\":\"http://localhost:8082/api/vsphere/"
                + vsphereId + "/vm/" + vmId + "\",\"resourceType\":\"vm\"" + (include ? ",\"include\":true" : "") + "}],\"storageworkflow\":[{\"id\":\"" + slaId + "\",\"name\":\"Gold\","
                + "\"type\":\"netapp\",\"href\":\"http://localhost:8082/api/spec/storageprofile/" + slaId + "\",\"trigger\":{}}],\"option\":{}}}");
        assertEquals(policy.toString(), 201, policy.status);
        Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"" + name + "-now\",\"policyId\":\"" + id(policy.body) + "\"}");
        assertEquals(job.toString(), 201, job.status);
        String jobId = id(job.body);
        Response started = program.request("POST", "/api/endeavour/job/" + jobId + "?action=start", session, "{\"actionname\":\"" + slaId + "\"}");
        assertEquals(started.toString(), 200, started.status);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + jobId + "\"}]", "UTF-8");
        Response sessions = null;
        for (int i = 0; i < 180 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\",\"statusDisplayName\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = field(sessions.body, "sessionId");
        String logFilter = URLEncoder.encode("[{\"property\":\"jobsessionId\",\"value\":\"" + sessionId + "\",\"op\":\"=\"}]", "UTF-8");
        Response log = null;
        for (int i = 0; i < 30 && (log == null || !log.body.contains("END_POLICY_JOB")); i++) {
            Thread.sleep(1000);
            log = program.request("GET", "/api/endeavour/log/job?pageSize=500&filter=" + logFilter, session, null);
        }
        return sessions.body + "\n" + program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body + "\n" + log.body;
    }
}
