package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import static com.melrotra.dp.xsb.start.Program.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.ProtectionServiceProviderConstants;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;
import com.sun.net.httpserver.HttpServer;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import stubs.VcenterServerLauncher;

/**
 * A VMware on NetApp instant recovery (IV, test mode) after a VMware protection job, against the vCenter stand-in,
 * whose NFS datastore lies on a volume of the ONTAP stand-in.
 */
public class VMwareNetAppRecoveryJobTest {

    @ClassRule
    public static final Program program = new Program();

    private static HttpServer ontap;
    private static VcenterServerLauncher vcenter;
    private static String session;
    private static String netappId;
    private static String vsphereId;
    private static int vcenterPort;

    @BeforeClass
    public static void register() throws Exception {
        ontap = Program.startOntap();
        session = program.signIn();
        netappId = program.registerOntap(session, ontap, true);
        vcenter = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        vcenter.nfsDatastore("192.168.10.11", "/vol1");
        vcenterPort = vcenter.start("127.0.0.1", 0);
        Response vsphere = program.request("POST", "/api/vsphere/", session, "{\"name\":\"vc1\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":"
                + vcenterPort + ",\"sslConnection\":false,\"user\":{\"href\":\""
                + program.identityUser(session, "vc1", "administrator@vsphere.local", "vmware") + "\"}}");
        assertEquals(vsphere.toString(), 201, vsphere.status);
        vsphereId = field(vsphere.body, "vsphereId");
    }

    @AfterClass
    public static void stop() {
        vcenter.stop();
        ontap.stop(0);
    }

    private static String id(String body) {
        return body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
    }

    /** Stored as PolicyStore.create stores it (see NetAppRecoveryJobTest). */
    private static Long policy(String name, String type, String serviceId, String spec) {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType(type);
        policy.setServiceId(serviceId);
        policy.setSpecStr(spec);
        policy.setSpecType("JSON");
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        return (Long) program.bean(EndeavourPolicyDAO.class).create(policy);
    }

    /**
     * The recovery clones the volume of the VM's datastore from the snapshot of its latest version, mounts the clone as
     * a datastore, registers the VM from it and powers it on, and ends pending; its end action (end_iv) completes.
     */
    @Test
    public void instantRecoveryOfAProtectedVm() throws Exception {
        long started = System.currentTimeMillis() / 1000 * 1000;
        // The guest account of web01 (the VM's credential), with which "Apply IP config" reaches the guest.
        Response credential = program.request("POST", protectedVm().replace("http://localhost:8082", "") + "/credential", session,
                "{\"user\":{\"href\":\"" + program.identityUser(session, "web01-guest", "root", "vmware") + "\"}}");
        assertEquals(credential.toString(), 201, credential.status);
        String ran = recover("web01-iv", "{\"name\":\"test\",\"type\":\"IV\",\"option\":{\"mode\":\"test\",\"poweron\":true},"
                + "\"destination\":{\"mapsubnet\":{\"systemDefined\":true,\"192.168.20.x\":{\"subnet\":\"10.0.20.x\",\"subnetmask\":\"255.255.255.0\","
                + "\"gateway\":\"10.0.20.1\",\"dnslist\":[\"10.0.20.2\"]}}}}");
        assertTrue(ran, ran.contains("\"status\":\"PENDING\",\"statusDisplayName\""));
        assertTrue(ran, program.request("GET", "/api/vsphere/" + vsphereId + "/vm", session, null).body.contains("\"name\":\"web01-test00\""));
        // "Apply IP config" writes the VM's ip.json (its NIC mapped from 192.168.20.21 to 10.0.20.21), signs in to the
        // guest with the VM's credential, delivers the ip.json and the guest tools, runs update_nics.sh and reads the
        // ip.json back with the NIC Completed.
        assertTrue(ran, ran.contains("Waiting for guest to become available.") && ran.contains("Deliver ECX deployer to guest directory (/opt/ECX/iptools")
                && ran.contains("INFO_VMWARE_GUEST_ALLNICSUCCESS") && ran.contains("INFO_STEP_APPLYIPCONFIG: Completed (1)"));
        boolean mapped = false;
        try (Stream<Path> written = Files.walk(Paths.get("work/applyipconfig"))) {
            for (Path f : (Iterable<Path>) written::iterator) {
                mapped |= f.toFile().lastModified() >= started && f.getFileName().toString().startsWith("ecxIPconfig")
                        && new String(Files.readAllBytes(f)).contains("10.0.20.21");
            }
        }
        assertTrue(ran, mapped);
        // The end action (the cleanup) powers the VM off, unregisters it, removes the datastore and destroys the clone.
        String ended = end(ran, "end_iv");
        assertTrue(ended, ended.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        assertTrue(ran, !program.request("GET", "/api/vsphere/" + vsphereId + "/vm", session, null).body.contains("\"name\":\"web01-test00\""));
    }

    /**
     * A static subnet mapping without its optional DNS list: the NIC keeps the guest's own DNS servers and is still
     * mapped to the target subnet.
     */
    @Test
    public void subnetMappingWithoutDnsListKeepsTheGuestDns() throws Exception {
        program.request("POST", protectedVm().replace("http://localhost:8082", "") + "/credential", session,
                "{\"user\":{\"href\":\"" + program.identityUser(session, "web01-guest", "root", "vmware") + "\"}}");
        String ran = recover("web01-iv-nodns", "{\"name\":\"test\",\"type\":\"IV\",\"option\":{\"mode\":\"test\",\"poweron\":true},"
                + "\"destination\":{\"mapsubnet\":{\"systemDefined\":true,\"192.168.20.x\":{\"subnet\":\"10.0.20.x\",\"subnetmask\":\"255.255.255.0\","
                + "\"gateway\":\"10.0.20.1\"}}}}");
        assertTrue(ran, ran.contains("\"status\":\"PENDING\",\"statusDisplayName\"") && ran.contains("INFO_STEP_APPLYIPCONFIG: Completed (1)"));
        String ended = end(ran, "end_iv");
        assertTrue(ended, ended.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
    }

    /**
     * Recovery mode, once the user has powered web01 off in vCenter: the original is replaced by the VM registered from the
     * clone under its name, uuid and instance uuid, and the follow-up task (move to production) moves it by storage vMotion
     * to the original's datastore, removes the clone's datastore and destroys the clone; the session ends COMPLETED.
     */
    @Test
    public void recoveryModeReplacesThePoweredOffOriginal() throws Exception {
        String vm = protectedVm();
        ServiceInstance vsphere = new ServiceInstance(new URL("http://127.0.0.1:" + vcenterPort + "/sdk"), "administrator@vsphere.local", "vmware", true);
        ((VirtualMachine) vsphere.getSearchIndex().findByUuid(null, "4210a1b2-0000-0000-0000-000000000021", true)).powerOffVM_Task().waitForTask();
        String ran = recover("web01-rec", "{\"name\":\"rec\",\"type\":\"IV\",\"option\":{\"mode\":\"recovery\",\"poweron\":true}}");
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        for (String step : new String[] { "Removed VM (web01) registration", "INFO_STEP_POWERONVM: Completed (1)", "Task = (IV_RRP_TASK)",
                "_datastore1) to datastore (datastore1).", "INFO_STEP_VMOTION: Completed (1)", "Delete snapshot clone: Completed (1)" }) {
            assertTrue(step + "\n" + ran, ran.contains(step));
        }
        String vdisks = program.request("GET", vm.replace("http://localhost:8082", "") + "/vdisk", session, null).body;
        assertTrue(vdisks, vdisks.contains("[datastore1] web01/web01.vmdk"));
        assertTrue(ran, !program.request("GET", "/api/vsphere/" + vsphereId + "/datastore", session, null).body.contains("_datastore1\""));
    }

    /** Runs the VMware protection of web01 once and answers the VM's href. */
    private static String protectedVm() throws Exception {
        Response vms = program.request("GET", "/api/vsphere/" + vsphereId + "/vm", session, null);
        String vmId = vms.body.substring(0, vms.body.indexOf("\"name\":\"web01\"")).replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1");
        String vm = "http://localhost:8082/api/vsphere/" + vsphereId + "/vm/" + vmId;
        if (program.request("GET", "/api/vsphere/" + vsphereId + "/vm/" + vmId + "/version/latest?time=0", session, null).status == 200) {
            return vm;
        }
        Response created = program.request("POST", "/api/spec/storageprofile", session, "{\"name\":\"silver\",\"type\":\"netapp\",\"spec\":{\"subpolicy\":"
                + "[{\"name\":\"daily\",\"type\":\"SNAPSHOT\",\"spec\":{\"source\":{\"primarysource\":true},\"option\":{\"retention\":{\"age\":7},"
                + "\"vmsnapshot\":{\"takesnapshot\":true}}}}],\"option\":{}}}");
        assertEquals(created.toString(), 201, created.status);
        String sla = field(created.body, "id");
        Long protection = policy("web01-p", "protection", ProtectionServiceProviderConstants.POLICY_TYPE, "{\"source\":[{\"href\":\"" + vm
                + "\",\"resourceType\":\"vm\",\"include\":true}],\"storageworkflow\":[{\"id\":\"" + sla + "\",\"name\":\"Silver\",\"type\":\"netapp\",\"href\":"
                + "\"http://localhost:8082/api/spec/storageprofile/" + sla + "\",\"trigger\":{}}],\"option\":{}}");
        Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"web01-p\",\"policyId\":\"" + protection + "\"}");
        assertEquals(job.toString(), 201, job.status);
        Response started = program.request("POST", "/api/endeavour/job/" + id(job.body) + "?action=start", session, "{\"actionname\":\"" + sla + "\"}");
        assertEquals(started.toString(), 200, started.status);
        for (int i = 0; i < 120 && program.request("GET", "/api/vsphere/" + vsphereId + "/vm/" + vmId + "/version/latest?time=0", session, null).status != 200; i++) {
            Thread.sleep(1000);
        }
        return vm;
    }

    /** Runs a recovery policy of web01 with this subpolicy; answers the job's sessions. */
    private static String recover(String name, String subpolicy) throws Exception {
        String vm = protectedVm();
        Long recovery = policy(name, "recovery", VMwareNetAppConstants.POLICY_TYPE, "{\"source\":[{\"href\":\"" + vm + "\",\"resourceType\":\"vm\","
                + "\"version\":{\"href\":\"" + vm + "/version/latest?time=0\",\"copy\":{\"latestcopyPriority\":\"primary\"}}}],\"subpolicy\":[" + subpolicy + "]}");
        return program.runJob(session, name, recovery, "COMPLETED|PARTIAL|FAILED|PENDING");
    }

    /** Starts the end action of a pending recovery session; answers the session once ended. */
    private static String end(String ran, String endAction) throws Exception {
        String jobId = ran.replaceAll("(?s).*?\"jobId\":\"(\\d+)\".*", "$1");
        String sessionId = ran.replaceAll("(?s).*?\"sessionId\":\"(\\d+)\".*", "$1");
        Response end = program.request("POST", "/api/endeavour/job/" + jobId + "?action=start", session, "{\"actionname\":\"" + endAction + "\"}");
        assertEquals(end.toString(), 200, end.status);
        String ended = "";
        for (int i = 0; i < 60 && !ended.matches("(?s).*\"status\":\"(COMPLETED|FAILED|PARTIAL)\".*"); i++) {
            Thread.sleep(1000);
            ended = program.request("GET", "/api/endeavour/jobsession/" + sessionId, session, null).body;
        }
        return ended;
    }

    /**
     * Clone mode: after the VM is registered from the clone and powered on, the clone task moves it (storage vMotion) to
     * the datastore of the original, removes the clone's datastore and destroys the clone; the VM web01-clone00 stays.
     */
    @Test
    public void cloneModeMovesTheVmToTheOriginalDatastore() throws Exception {
        String ran = recover("web01-clone", "{\"name\":\"clone\",\"type\":\"IV\",\"option\":{\"mode\":\"clone\",\"poweron\":true}}");
        assertTrue(ran, ran.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        assertTrue(ran, program.request("GET", "/api/vsphere/" + vsphereId + "/vm", session, null).body.contains("\"name\":\"web01-clone00\""));
        assertTrue(ran, !program.request("GET", "/api/vsphere/" + vsphereId + "/datastore", session, null).body.contains("_datastore1\""));
    }

    /**
     * Instant access (IA): the disk of web01 on the snapshot's clone, mounted as a datastore, is added to web01 and the
     * session ends pending; its end action (end_ia) unmounts the disk, removes the datastore and destroys the clone.
     */
    @Test
    public void instantAccessMountsTheDiskOfTheCloneOnTheVm() throws Exception {
        String vdisks = protectedVm().replace("http://localhost:8082", "") + "/vdisk";
        String ran = recover("web01-ia", "{\"name\":\"ia\",\"type\":\"IA\",\"option\":{}}");
        assertTrue(ran, ran.contains("\"status\":\"PENDING\",\"statusDisplayName\""));
        String mounted = program.request("GET", vdisks, session, null).body;
        assertTrue(mounted, mounted.contains("_datastore1] web01/web01.vmdk"));
        String ended = end(ran, "end_ia");
        assertTrue(ended, ended.contains("\"status\":\"COMPLETED\",\"statusDisplayName\""));
        assertTrue(ended, !program.request("GET", "/api/vsphere/" + vsphereId + "/datastore", session, null).body.contains("_datastore1\""));
        String unmounted = program.request("GET", vdisks, session, null).body;
        assertTrue(unmounted, !unmounted.contains("_datastore1] web01/web01.vmdk") && unmounted.contains("[datastore1] web01/web01.vmdk"));
    }
}
