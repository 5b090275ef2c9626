/*
 * Stores a vSphere server through its DAO, then drives a discovery task over that address through
 * HTTP. Creating it gives 202 with a location that points at the central task entry; the task then
 * shows up in the list and the single read, and after a delete the read gives 404. A second test
 * expects 400 for two bad create bodies.
 */
package com.melrotra.dp.xsb.api.discovery.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.start.Program;

/**
 * A discovery task over HTTP: created (its central task entry is where it points), listed, read and
 * deleted, beside a stored vSphere server.
 */
public class DiscoveryControllerTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void taskIsCreatedListedReadAndDeleted() throws Exception {
        VsphereDTO vcenter = new VsphereDTO();
        vcenter.setName("vc1");
        vcenter.setHostAddress("127.0.0.1");
        vcenter.setSiteId("1000");
        program.bean(VsphereDAO.class).create(vcenter);
        String session = program.signIn();

        Program.Response created = program.request("POST", "/api/discovery/task", session,
                "{\"type\":\"DISCOVERY_VSPHERE\",\"range\":\"127.0.0.1-127.0.0.1\"}");
        assertEquals(created.toString(), 202, created.status);
        // The regex pulls the location value out of the JSON body, and the id is its last path
        // segment.
        String location = created.body.replaceAll(".*\"location\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        String id = location.substring(location.lastIndexOf('/') + 1);
        // The location names the central task resource under /api/endeavour/task, not the
        // discovery path used below.
        assertTrue(location, location.endsWith("/api/endeavour/task/" + id));

        Program.Response list = program.request("GET", "/api/discovery/task", session, null);
        assertEquals(list.toString(), 200, list.status);
        assertTrue(list.body, list.body.contains("\"id\":\"" + id + "\""));
        Program.Response one = program.request("GET", "/api/discovery/task/" + id, session, null);
        assertEquals(one.toString(), 200, one.status);
        assertTrue(one.body, one.body.contains("\"range\":\"127.0.0.1-127.0.0.1\""));

        // 204 on delete followed by 404 on read shows the task is gone.
        assertEquals(204, program.request("DELETE", "/api/discovery/task/" + id, session, null).status);
        assertEquals(404, program.request("GET", "/api/discovery/task/" + id, session, null).status);
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        String session = program.signIn();
        // The first body uses the DISCOVERY_HYPERV type with a one-address range; the second keeps
        // DISCOVERY_VSPHERE with a /21 block of 2048 addresses.
        assertEquals(400, program.request("POST", "/api/discovery/task", session,
                "{\"type\":\"DISCOVERY_HYPERV\",\"range\":\"127.0.0.1\"}").status);
        assertEquals(400, program.request("POST", "/api/discovery/task", session,
                "{\"type\":\"DISCOVERY_VSPHERE\",\"range\":\"10.0.0.0/21\"}").status);
    }
}
