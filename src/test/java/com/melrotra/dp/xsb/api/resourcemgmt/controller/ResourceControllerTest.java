/*
 * Signs in through the shared Program rule, lists the resource-management root, and checks that
 * the reply is 200 and that six provider ids each appear with an href built from the running
 * server's port, /api/ and the id.
 */
package com.melrotra.dp.xsb.api.resourcemgmt.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** Resource management over HTTP: the resource providers, each linked to its own API. */
public class ResourceControllerTest {

    @ClassRule
    public static final Program program = new Program();

    @Test
    public void listsTheResourceProvidersWithLinksToTheirApis() throws Exception {
        Response list = program.request("GET", "/api/resourcemgmt/", program.signIn(), null);
        assertEquals(list.toString(), 200, list.status);
        String api = "http://127.0.0.1:" + program.main().getPort() + "/api/";
        for (String provider : new String[] { "hyperv", "ldap", "netapp", "smtp", "vcloud", "vsphere" }) {
            assertTrue(list.body, list.body.contains("\"id\":\"" + provider + "\""));
            assertTrue(list.body, list.body.contains("\"href\":\"" + api + provider + "\""));
        }
    }
}
