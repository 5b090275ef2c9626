package com.melrotra.dp.xsb.api.vsphere.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

import stubs.VcenterServerLauncher;

/**
 * The vSphere inventory job (the "VMware Catalog" policy type) run from a policy against the vCenter
 * stand-in, the catalog side of the vSphere API, and a datastore browsed through its own links. The
 * policies are put in the store directly, as in the other job tests.
 */
public class VsphereCatalogTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/vsphere/";
    private static VcenterServerLauncher vcenter;
    private static String session;
    private static String vsphereId;

    @BeforeClass
    public static void start() throws Exception {
        vcenter = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        session = program.signIn();
        Response site = program.request("POST", "/api/site/", session, "{\"name\":\"Primary\",\"defaultSite\":true}");
        assertEquals(site.toString(), 201, site.status);
        vsphereId = register("vc-inv", vcenter.start("127.0.0.1", 0));
    }

    @AfterClass
    public static void stop() {
        vcenter.stop();
    }

    private static String register(String name, int port) throws Exception {
        String user = program.identityUser(session, name, "administrator@vsphere.local", "vmware");
        Response created = program.request("POST", BASE, session, "{\"name\":\"" + name + "\",\"hostAddress\":\"127.0.0.1\",\"portNumber\":" + port
                + ",\"sslConnection\":false,\"user\":{\"href\":\"" + user + "\"}}");
        assertEquals(created.toString(), 201, created.status);
        return field(created.body, "vsphereId");
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]+)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** Runs an inventory policy with the given options over one registered vCenter; returns its session, its tasks and its log, a line each. */
    private static String inventory(String name, String id, String options) throws Exception {
        EndeavourPolicyDTO policy = new EndeavourPolicyDTO();
        policy.setName(name);
        policy.setType("catalog");
        policy.setServiceId("com.melrotra.dp.xsb.serviceprovider.catalog.vmware");
        policy.setSpecStr("{\"source\":[{\"href\":\"http://localhost:8082/api/vsphere/" + id + "\",\"resourceType\":\"vsphere\",\"name\":\"" + id
                + "\"}],\"option\":" + options + "}");
        policy.setSpecType("JSON");
        policy.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
        Long policyId = (Long) program.bean(EndeavourPolicyDAO.class).create(policy);

        Response job = program.request("POST", "/api/endeavour/job/", session, "{\"name\":\"" + name + "\",\"policyId\":\"" + policyId + "\"}");
        assertEquals(job.toString(), 201, job.status);
        String jobId = job.body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        assertEquals(200, program.request("POST", "/api/endeavour/job/" + jobId + "?action=start", session, null).status);
        String filter = URLEncoder.encode("[{\"property\":\"jobId\",\"value\":\"" + jobId + "\"}]", "UTF-8");
        Response sessions = null;
        for (int i = 0; i < 90 && (sessions == null || !sessions.body.matches("(?s).*\"status\":\"(COMPLETED|PARTIAL|FAILED)\".*")); i++) {
            Thread.sleep(1000);
            sessions = program.request("GET", "/api/endeavour/jobsession/?filter=" + filter, session, null);
        }
        String sessionId = sessions.body.replaceAll("(?s).*\"sessionId\":\"(\\d+)\".*", "$1");
        String logFilter = URLEncoder.encode("[{\"property\":\"jobsessionId\",\"value\":\"" + sessionId + "\",\"op\":\"=\"}]", "UTF-8");
        Thread.sleep(3000);
        return sessions.body + "\n" + program.request("GET", "/api/endeavour/jobsession/" + sessionId + "/task", session, null).body
                + "\n" + program.request("GET", "/api/endeavour/log/job?pageSize=500&filter=" + logFilter, session, null).body;
    }

    @Test
    public void inventoryJobCataloguesTheVcenter() throws Exception {
        String ran = inventory("vcinventory", vsphereId, "{\"retention\":\"2\"}");
        String[] parts = ran.split("\n");
        assertTrue(ran, parts[1].matches("(?s).*\"type\":\"Resolve\",\"status\":\"COMPLETED\".*\"type\":\"Catalog \\(VCenter\\)\",\"status\":\"COMPLETED\".*"));
        assertTrue(ran, parts[1].contains("\"type\":\"Catalog (VM Host)\",\"status\":\"COMPLETED\""));
        assertTrue(ran, parts[0].contains("\"status\":\"COMPLETED\""));
        // The generic catalog API lists the "vmware" catalog that the job filled.
        Response vms = program.request("GET", "/api/endeavour/catalog/generic/vmware/vm?embed=(children(properties))", session, null);
        assertTrue(vms.toString(), vms.body.contains("\"name\":\"web01\"") && vms.body.contains("\"name\":\"db01\""));
    }

    /** The catalog is condensed to the policy's retention after the run: a policy without one ends failed there. */
    @Test
    public void inventoryPolicyWithoutRetentionFailsAtTheCondense() throws Exception {
        String ran = inventory("vcnoretention", vsphereId, "{}");
        String[] parts = ran.split("\n");
        assertTrue(ran, parts[0].contains("\"status\":\"FAILED\"")
                && parts[0].contains("An error occurred at the final stage of job execution: java.lang.NumberFormatException"));
        assertTrue(ran, parts[1].matches("(?s).*\"type\":\"Catalog \\(VCenter\\)\",\"status\":\"COMPLETED\".*"));
    }

    /**
     * The catalog side of the API (time=) reads the recovery catalog API, which holds what a protection run records
     * (no protection job runs in this test): it lists no vCenter, and one it does not hold is not found, even
     * after the inventory job filled the "vmware" catalog.
     */
    @Test
    public void catalogSideAsksTheRecoveryCatalog() throws Exception {
        assertTrue(inventory("vccatalogside", vsphereId, "{\"retention\":\"2\"}").split("\n")[0].contains("\"status\":\"COMPLETED\""));
        Response vspheres = program.request("GET", BASE + "?time=" + System.currentTimeMillis(), session, null);
        assertEquals(vspheres.toString(), 200, vspheres.status);
        assertTrue(vspheres.body, vspheres.body.contains("\"total\":0"));
        Response vms = program.request("GET", BASE + vsphereId + "/vm?time=" + System.currentTimeMillis(), session, null);
        assertEquals(vms.toString(), 404, vms.status);
        assertTrue(vms.body, vms.body.contains("VsphereDoesNotExistException"));
    }

    /**
     * A VM read with catalog=true comes from the "vmware" catalog that the inventory job filled (through the VMware
     * catalog API): it is read after its vCenter is gone.
     */
    @Test
    public void readsAVmFromTheVmwareCatalog() throws Exception {
        VcenterServerLauncher gone = new VcenterServerLauncher("administrator@vsphere.local", "vmware");
        String goneId = register("vc-gone", gone.start("127.0.0.1", 0));
        assertTrue(inventory("vccatalogvm", goneId, "{\"retention\":\"2\"}").split("\n")[0].contains("\"status\":\"COMPLETED\""));
        gone.stop();
        String vmId = "4210a1b2-0000-0000-0000-000000000021"; // web01's uuid in the vCenter stand-in, its key in the catalog
        Response vm = program.request("GET", BASE + goneId + "/vm/" + vmId + "?time=" + System.currentTimeMillis() + "&catalog=true", session, null);
        assertEquals(vm.toString(), 200, vm.status);
        assertTrue(vm.body, vm.body.contains("\"id\":\"" + vmId + "\",") && vm.body.contains("\"name\":\"web01\"")
                && vm.body.contains("\"vsphereId\":\"" + goneId + "\""));
    }

    /** A VM search with catalog=true finds the VMs of the "vmware" catalog by name, with their ids. */
    @Test
    public void searchesVmsInTheVmwareCatalog() throws Exception {
        assertTrue(inventory("vccatalogsearch", vsphereId, "{\"retention\":\"2\"}").split("\n")[0].contains("\"status\":\"COMPLETED\""));
        Response vms = program.request("POST", BASE + vsphereId + "/vm?time=" + System.currentTimeMillis() + "&catalog=true", session, "{\"name\":\"web*\"}");
        assertEquals(vms.toString(), 200, vms.status);
        assertTrue(vms.body, vms.body.contains("\"id\":\"4210a1b2-0000-0000-0000-000000000021\",") && vms.body.contains("\"name\":\"web01\"")
                && !vms.body.contains("\"name\":\"db01\""));
    }

    @Test
    public void browsesADatastoreThroughItsLinks() throws Exception {
        Response datastores = program.request("GET", BASE + vsphereId + "/datastore", session, null);
        // The datastore's own link, as the API gives it: its id carries the datastore's url, encoded once more.
        Matcher self = Pattern.compile("\"datastores\":\\[\\{\"links\":\\{\"self\":\\{\"rel\":\"self\",\"href\":\"http://[^/]+([^\"]+)\"")
                .matcher(datastores.body);
        assertTrue(datastores.body, self.find());
        String ds = self.group(1);

        Response vmdks = program.request("GET", ds + "/vmdk", session, null);
        assertEquals(vmdks.toString(), 200, vmdks.status);
        assertTrue(vmdks.body, vmdks.body.contains("\"name\":\"web01.vmdk\"") && vmdks.body.contains("\"path\":\"[datastore1] web01/\"")
                && vmdks.body.contains("\"name\":\"db01.vmdk\"") && vmdks.body.contains("\"size\":17179869184"));
        Response content = program.request("GET", ds + "/content", session, null);
        assertTrue(content.toString(), content.body.contains("\"total\":2") && content.body.contains("4210a1b2-0000-0000-0000-000000000021"));
        Response hosts = program.request("GET", ds + "/host", session, null);
        assertTrue(hosts.toString(), hosts.body.contains("esx1.example.local"));
        Response vms = program.request("GET", ds + "/vm", session, null);
        assertTrue(vms.toString(), vms.body.contains("\"web01\"") && vms.body.contains("\"db01\""));
    }

}
