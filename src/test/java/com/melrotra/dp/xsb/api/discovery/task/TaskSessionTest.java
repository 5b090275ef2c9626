/*
 * Stores a vSphere server and reads it back through TaskStore.getRegisteredServers, keyed by host
 * address. It then runs a TaskSession over a range that contains that server and checks how found
 * servers are merged and linked, how status reads drain, and what completion and deletion do. A
 * second test gives IPRange.Parse ranges it must reject.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryInvalidIPRangeException;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.start.Program;

/**
 * A discovery run as the task manager makes it: the registered servers come from the TaskStore bean,
 * found servers are told apart from them.
 */
public class TaskSessionTest {

    @ClassRule
    public static final Program program = new Program();

    private static Server server(String address) {
        Server server = new Server();
        server.setHostAddress(address);
        server.setName(address);
        return server;
    }

    @Test
    public void foundServersAreToldApartFromRegisteredOnes() throws Exception {
        VsphereDTO vcenter = new VsphereDTO();
        vcenter.setName("vc1");
        vcenter.setHostAddress("10.9.0.5");
        vcenter.setSiteId("1000");
        program.bean(VsphereDAO.class).create(vcenter);
        Map<String, TaskStore.IDInfo> registered = program.bean(TaskStore.class)
                .getRegisteredServers(DiscoveryType.DISCOVERY_VSPHERE);
        assertEquals("1000", registered.get("10.9.0.5").getSiteId());

        TaskSpec spec = new TaskSpec();
        spec.setType(DiscoveryType.DISCOVERY_VSPHERE);
        spec.setRange("10.9.0.*");
        spec.setNewOnly(true);
        List<Task> central = new ArrayList<Task>();
        // The lambda collects the tasks the session reports centrally, so their custom content can
        // be checked below.
        TaskSession session = new TaskSession("s1", (task, sessionId) -> central.add(task), spec, "7",
                IPRange.Parse(spec.getRange()), registered, "http://host");
        // "10.9.0.*" counts 254 addresses, two fewer than the 256 values of the last octet.
        assertEquals(254, session.getIPRange().getCount());

        session.addServers(Arrays.asList(server("10.9.0.5"), server("10.9.0.6"), server("10.9.0.5")));
        TaskStatus status = session.getStatusNoLock(false);
        assertTrue(status.isRunning());
        assertEquals(2, status.getServers().size());
        // The registered server gets its stored id and a self link; the unknown one gets no id and
        // a register link to the collection.
        Server known = status.getServers().get(0);
        assertEquals(registered.get("10.9.0.5").getId(), known.getId());
        assertEquals("http://host/api/vsphere/" + known.getId(), known.getLinks().get("self").getHref());
        assertNull(status.getServers().get(1).getId());
        assertEquals("http://host/api/vsphere", status.getServers().get(1).getLinks().get("register").getHref());
        // With newOnly set, the central task lists one server, against two in the status.
        assertEquals(1, ((List<?>) ((Map<?, ?>) central.get(0).getCustom()).get("servers")).size());

        // Passing true hands back the pending servers and clears them: the first call gives 2, the
        // next gives 0.
        assertEquals(2, session.getStatusNoLock(true).getServers().size());
        assertEquals(0, session.getStatusNoLock(true).getServers().size());
        session.complete();
        assertFalse(session.getStatusNoLock(false).isRunning());
        session.deleteNoLock();
        // After deleteNoLock, shouldQuit reports true.
        assertTrue(session.shouldQuit());
    }

    @Test
    public void badRangesAreRefused() {
        // An empty range, a reversed range and a /31 block must each throw
        // DiscoveryInvalidIPRangeException; fail is reached only if Parse accepts one.
        for (String range : new String[] { "", "10.0.0.9-10.0.0.1", "10.0.0.0/31" }) {
            try {
                IPRange.Parse(range);
                fail(range);
            } catch (DiscoveryInvalidIPRangeException expected) {
            }
        }
    }
}
