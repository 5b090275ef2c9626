/*
 * Drives the policy and association HTTP APIs of one started program through a single signed-in
 * session. Each test creates, changes or deletes a policy, then reads the policy's incoming edges
 * to see which records it links to. usersOf is the only read of those edges: it fails the test on
 * any status but 200 and returns raw JSON text, so every check below is a text match on that body.
 * signIn runs before any test, so the static session is set before usersOf first uses it.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.melrotra.dp.xsb.api.endeavour.job.controller.JobControllerTest;
import com.melrotra.dp.xsb.start.Program;

/**
 * A policy's associations in the association API (the stand-in under stubs/): a policy update
 * rebuilds them from its spec, a delete removes them, and a policy that a job uses is not deleted.
 */
public class PolicyAssociationTest {

    /**
     * A class rule, so one program instance serves every test in this class.
     */
    @ClassRule
    public static final Program program = new Program();

    private static final String BASE = "/api/endeavour/policy/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    /**
     * Reads the edges pointing into the policy vertex, which are the records linked to the policy.
     * The assertion message is the whole response, so a wrong status shows the body too.
     */
    private static String usersOf(String policyId) throws IOException {
        Program.Response edges = program.request("GET", "/api/endeavour/association/vertex/policy/" + policyId + "/edgein", session, null);
        assertEquals(edges.toString(), 200, edges.status);
        return edges.body;
    }

    @Test
    public void anUpdateRebuildsThePolicysAssociationsAndADeleteRemovesThem() throws IOException {
        Program.Response created = program.request("POST", BASE, session,
                "{\"name\":\"assoc\",\"type\":\"catalog\",\"serviceId\":\"com.melrotra.dp.xsb.serviceprovider.catalog.netapp\","
                        + "\"spec\":{\"storageworkflow\":[{\"id\":\"3\",\"name\":\"Gold\"}],\"source\":{\"href\":\"http://localhost:8082/api/vsphere/12\"}}}");
        assertEquals(created.toString(), 201, created.status);
        // Keeps the digits of the first "id":"<digits>" pair, because the lazy prefix stops at the
        // earliest match: a body {"name":"assoc","id":"17",...} gives 17. With no match,
        // replaceAll returns the whole body unchanged.
        String id = created.body.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
        String users = usersOf(id);
        // The storageworkflow entry must become a storageprofile edge with its id 3 and name Gold.
        // The source href ending /api/vsphere/12 must become a "vsphere" edge keyed by its last
        // segment, 12.
        assertTrue(users, users.contains("\"type\":\"storageprofile\",\"resourceId\":\"3\",\"name\":\"Gold\"")
                && users.contains("\"type\":\"vsphere\",\"resourceId\":\"12\""));

        // This PUT body has a new source and no storageworkflow, and the next checks expect only
        // the script edge for 4. So the update rebuilds the edges from this spec instead of adding
        // to the old ones.
        Program.Response updated = program.request("PUT", BASE + id, session,
                "{\"name\":\"assoc\",\"spec\":{\"source\":{\"href\":\"http://localhost:8082/api/script/4\"}}}");
        assertEquals(updated.toString(), 200, updated.status);
        users = usersOf(id);
        assertTrue(users, users.contains("\"type\":\"script\",\"resourceId\":\"4\""));
        assertFalse(users, users.contains("storageprofile") || users.contains("vsphere"));

        // a delete marks the policy deleted (renamed, its associations kept); the purge removes them
        assertEquals(204, program.request("DELETE", BASE + id, session, null).status);
        assertTrue(usersOf(id).contains("\"resourceId\":\"4\""));
        Program.Response purged = program.request("POST", BASE + id + "?action=purge", session, null);
        assertEquals(purged.toString(), 204, purged.status);
        // An emptied edge list comes back as "edges":[], which this text match relies on.
        assertTrue(usersOf(id).contains("\"edges\":[]"));
    }

    @Test
    public void aPolicyThatAJobUsesIsNotDeleted() throws IOException {
        // The job test's helper builds a script policy, and the policy's id is spliced as text
        // into the job body.
        String policyId = JobControllerTest.scriptPolicy(program, "in-use").toString();
        Program.Response job = program.request("POST", "/api/endeavour/job/", session,
                "{\"name\":\"in-use\",\"policyId\":\"" + policyId + "\"}");
        assertEquals(job.toString(), 201, job.status);
        // With a job pointing at the policy, the delete answers 400 with the exception name in the
        // body. The GET after it shows the policy record is still readable.
        Program.Response refused = program.request("DELETE", BASE + policyId, session, null);
        assertEquals(refused.toString(), 400, refused.status);
        assertTrue(refused.body, refused.body.contains("PolicyRecordHasJobAssociatedException"));
        assertEquals(200, program.request("GET", BASE + policyId, session, null).status);
    }
}
